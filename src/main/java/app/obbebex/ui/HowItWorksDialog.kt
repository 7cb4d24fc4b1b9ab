/*
 * Shows a read-only explanation dialog whose only action closes it. The title, four body lines and
 * a closing note all come from string resources, so the wording changes with the locale. The text
 * slot scrolls, so long translations stay reachable on small screens. The caller owns visibility:
 * it shows the dialog by composing it and hides it by no longer composing it once onDismiss is
 * called.
 */
package app.obbebex.ui

import app.obbebex.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Explains how the app works: four body lines followed by a smaller note, in a scrollable column.
 *
 * @param onDismiss dialog close, also bound to the confirm button.
 */
@Composable
fun HowItWorksDialog(
    onDismiss: () -> Unit,
) {
    // c holds the palette for the body texts and the container, while the title and button read
    // Fv.colors directly.
    val c = Fv.colors
    // The confirm button and back or outside taps both call onDismiss, so the caller cannot tell
    // them apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // The button label uses the primary colour and label style, the only accented text
                // in the dialog.
                Text(stringResource(R.string.got_it), color = Fv.colors.primary, style = Fv.type.label)
            }
        },
        title = {
            Text(
                stringResource(R.string.how_it_works),
                color = Fv.colors.onSurface,
                style = Fv.type.section,
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // List order is display order. Each entry gets the same colour and style, so
                // adding a line only needs a string resource.
                listOf(
                    R.string.how_idea,
                    R.string.how_per_app,
                    R.string.how_fragment,
                    R.string.how_transport,
                ).forEach { line ->
                    Text(
                        stringResource(line),
                        color = c.onSurface,
                        style = Fv.type.bodySmall,
                    )
                }
                // The note always comes last, after the spaced lines, in a dimmer colour and
                // smaller style.
                Text(
                    stringResource(R.string.how_path),
                    color = c.onSurfaceVariant,
                    style = Fv.type.metricSmall,
                )
            }
        },
        containerColor = c.surface,
    )
}

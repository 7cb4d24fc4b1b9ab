/*
 * Asks the user for journal consent in a modal dialog and reports each tap through onAnswer: true
 * from the confirm button, false from the dismiss button. The dialog does not hide itself, so the
 * caller must stop composing it after an answer.
 */
package app.obbebex.ui

import app.obbebex.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun JournalConsentDialog(onAnswer: (Boolean) -> Unit) {
    val c = Fv.colors
    // The empty dismiss handler keeps back presses and outside taps from closing the dialog, so
    // only a button can end it.
    AlertDialog(
        onDismissRequest = {},
        containerColor = c.surfaceContainerHigh,
        confirmButton = {
            Button(onClick = { onAnswer(true) }) {
                Text(stringResource(R.string.journal_consent_yes))
            }
        },
        dismissButton = {
            TextButton(onClick = { onAnswer(false) }) {
                Text(stringResource(R.string.journal_consent_no))
            }
        },
        title = { Text(stringResource(R.string.journal_consent_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The three paragraphs show in this order in a scrolling column, so long text
                // stays reachable.
                listOf(R.string.journal_consent_p1, R.string.journal_consent_p2, R.string.journal_consent_p3)
                    .forEach { res ->
                        Text(stringResource(res), color = c.onSurface, style = Fv.type.bodySmall)
                    }
            }
        },
    )
}

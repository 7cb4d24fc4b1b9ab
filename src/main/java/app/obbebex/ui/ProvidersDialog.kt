/*
 * Shows a dialog about providers, picking its body from UiState: a failure view with retry, a
 * loading spinner, or the loaded listing. In the listing, each provider row shows its name, an
 * optional description and a connect button that passes the provider's url to onOpenLink. An
 * optional contact is shown as a button that opens a mailto link. A second, minimal overload shows
 * only a close button. In both, closing and outside dismissal go to onDismiss.
 */
package app.obbebex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.obbebex.R
import app.obbebex.R as Res

@Composable
fun ProvidersDialog(
    state: UiState,
    onOpenLink: (String) -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Colors for every branch below come from the palette in the current composition.
    val p = LocalPalette.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
        title = { Text(stringResource(R.string.providers_title)) },
        text = {
            when {
                // The error branch is tested first, so a failed load shows the retry view whatever
                // providers holds.
                state.providersError -> FailureState(
                    text = stringResource(R.string.reason_connect),
                    error = p.error,
                    onRetry = onRetry,
                )

                // With no error and no providers yet, the load is treated as still in progress.
                state.providers == null -> CircularProgressIndicator(
                    color = p.primary,
                    modifier = Modifier.size(24.dp),
                    strokeWidth = 2.dp,
                )

                else -> {
                    // Only reached when providers is non-null, since the branch above caught null,
                    // so listing is used without null checks.
                    val listing = state.providers
                    // Scrolling keeps a long provider list inside the dialog's text area instead
                    // of overflowing it.
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            stringResource(R.string.providers_intro),
                            color = p.onSurfaceVariant,
                            style = Fv.type.bodySmall,
                        )
                        listing.items.forEach { provider ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The weight gives this text column the width left over after the
                                // button, so long names wrap while the button stays visible.
                                Column(
                                    modifier = Modifier.weight(1f).padding(end = 12.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    Text(provider.name, color = p.onSurface, style = Fv.type.body)
                                    // An empty description adds no row, so providers without one
                                    // take no extra space.
                                    if (provider.description.isNotEmpty())
                                        Text(
                                            provider.description,
                                            color = p.onSurfaceVariant,
                                            style = Fv.type.bodySmall,
                                        )
                                }
                                // Each button's lambda keeps its own provider, so the url passed
                                // is the one from that row.
                                FilledTonalButton(onClick = { onOpenLink(provider.url) }) {
                                    Text(stringResource(R.string.providers_connect))
                                }
                            }
                        }
                        // With no contact, no button is drawn; otherwise the contact c is opened
                        // as the link "mailto:" followed by c.
                        listing.contact?.let { c ->
                            TextButton(onClick = { onOpenLink("mailto:$c") }) {
                                Text(
                                    c,
                                    color = p.primary,
                                    style = Fv.type.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * This overload has no title or body; both the close button and outside dismissal call onDismiss.
 */
@Composable
fun ProvidersDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onDismiss) { Text(stringResource(Res.string.close)) }
        },
    )
}

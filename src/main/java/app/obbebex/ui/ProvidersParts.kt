package app.obbebex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.Providers
import app.obbebex.R

/** What the providers dialog shows: the listing once loaded, or that loading it failed. */
class UiState(val providers: Providers.Listing?, val providersError: Boolean)

/** A failure line in the error colour with a retry button under it. */
@Composable
fun FailureState(text: String, error: Color, onRetry: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text, color = error, style = Fv.type.bodySmall)
        FilledTonalButton(onClick = onRetry) { Text(stringResource(R.string.retry)) }
    }
}

/** The providers dialog for a listing already loaded: nothing to retry. */
@Composable
fun ProvidersDialog(listing: Providers.Listing, onOpenLink: (String) -> Unit, onDismiss: () -> Unit) =
    ProvidersDialog(UiState(listing, false), onOpenLink, {}, onDismiss)

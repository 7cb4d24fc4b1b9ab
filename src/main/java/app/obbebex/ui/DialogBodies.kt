package app.obbebex.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.obbebex.R

/** Both KilledDialog forms' confirm button: got it when a cleaner is to blame, else open the settings. */
@Composable
internal fun killedDialogConfirm(cleaner: Boolean, onDismiss: () -> Unit, onOpen: () -> Unit) {
    if (cleaner) {
        Button(onClick = onDismiss) { Text(stringResource(R.string.got_it)) }
    } else {
        Button(onClick = onOpen) { Text(stringResource(R.string.killed_oem_btn)) }
    }
}

/** UpdateReadyDialog's text. */
@Composable
internal fun updateReadyDialogBody(c: Palette) =
    Text(stringResource(R.string.update_ready), color = c.onSurface, style = Fv.type.bodySmall)

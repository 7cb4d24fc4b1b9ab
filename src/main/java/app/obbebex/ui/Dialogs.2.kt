package app.obbebex.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shown when the app's work was killed from outside.
 * [cleaner] selects the wording and buttons for the case where a cleaner app is to blame.
 * [onAutostart] is an optional extra action offered next to the dismiss button.
 */
@Composable
fun KilledDialog(
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
    onAutostart: (() -> Unit)? = null,
    cleaner: Boolean = false,
) {
    val c = Fv.colors
    // Back or an outside tap calls onDismiss, never onOpen or onAutostart.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { killedDialogConfirm(cleaner, onDismiss, onOpen) },
        dismissButton = { killedDialogButtons(onDismiss, onAutostart, cleaner) },
        title = { killedDialogCleanerText(cleaner) },
        text = { killedDialogBody(cleaner, c) },
        containerColor = c.surfaceContainerHigh,
    )
}

@Composable
fun UpdateDialog(version: String, notes: String, onDownload: () -> Unit, onLater: () -> Unit) {
    val c = Fv.colors
    // Dismissing outside the dialog calls onLater, so tapping away counts as postponing the
    // update; onDownload runs only from the confirm button.
    AlertDialog(
        onDismissRequest = onLater,
        confirmButton = { updateDownloadButton(onDownload) },
        dismissButton = { updateLaterButton(onLater) },
        title = { updateDialogTitle(version) },
        text = { updateDialogBody(notes, c) },
        containerColor = c.surfaceContainerHigh,
    )
}

/**
 * Offers to restart once a downloaded update is ready to install.
 */
@Composable
fun UpdateReadyDialog(onRestart: () -> Unit, onLater: () -> Unit) {
    val c = Fv.colors
    // Dismissing also calls onLater here, so a restart happens only through the confirm button.
    AlertDialog(
        onDismissRequest = onLater,
        confirmButton = { updateReadyRestartButton(onRestart) },
        dismissButton = { updateLaterButton(onLater) },
        title = { Text("Update ready") },
        text = { updateReadyDialogBody(c) },
        containerColor = c.surfaceContainerHigh,
    )
}

package app.obbebex.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun HowItWorksDialog(onDismiss: () -> Unit) {
    // The colors are read once and passed into the text content, so body and container share one
    // palette.
    val c = Fv.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { howItWorksDialogLambda0(onDismiss) },
        title = { Text("How it works") },
        text = { howItWorksDialogLambda1(c) },
        containerColor = c.surfaceContainerHigh,
    )
}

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
        confirmButton = { killedDialogLambda0(cleaner, onDismiss, onOpen) },
        dismissButton = { killedDialogLambda1(onAutostart, cleaner, onDismiss) },
        title = { killedDialogLambda2(cleaner) },
        text = { killedDialogLambda3(cleaner, c) },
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
        confirmButton = { updateDialogLambda0(onDownload) },
        dismissButton = { updateDialogLambda1(onLater) },
        title = { updateDialogLambda2(version) },
        text = { updateDialogLambda3(notes, c) },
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
        confirmButton = { updateReadyDialogLambda0(onRestart) },
        dismissButton = { updateReadyDialogLambda1(onLater) },
        title = { Text("Update ready") },
        text = { updateReadyDialogLambda2(c) },
        containerColor = c.surfaceContainerHigh,
    )
}

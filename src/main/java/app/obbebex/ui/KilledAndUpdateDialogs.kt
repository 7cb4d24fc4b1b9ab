/*
 * Shows the dialogs for a killed app and for updates. Each is an AlertDialog filled from the
 * dialog parts, with the caller's callbacks passed straight through. There are two KilledDialog
 * forms, told apart by parameter order and types. One takes onOpen first with optional autostart
 * and cleaner, and adds a row of extra buttons. The other takes cleaner first and shows a single
 * confirm. UpdateDialog offers a download and UpdateReadyDialog a restart. In both, every way of
 * leaving without the confirm button calls onLater.
 */
package app.obbebex.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.obbebex.R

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
    // With cleaner false, onOpen is the confirm and a dismiss button sits beside it. With cleaner
    // true, the confirm itself dismisses, and only the autostart button, if given, sits beside it.
    val c = Fv.colors
    // Back or an outside tap calls onDismiss, never onOpen or onAutostart.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { killedDialogConfirm(cleaner, onDismiss, onOpen) },
        dismissButton = { killedDialogButtons(onDismiss, onAutostart, cleaner) },
        title = { killedDialogTitle(cleaner) },
        text = { killedDialogBody(cleaner, c) },
        containerColor = c.surfaceContainerHigh,
    )
}

@Composable
fun UpdateDialog(version: String, notes: String, onDownload: () -> Unit, onLater: () -> Unit) {
    // The version goes into the title and the notes into the body, as given.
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
    // Unlike UpdateDialog, the title and body take no arguments, so this dialog always reads the
    // same.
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

/**
 * Dialog shown when the app was killed. It offers a single confirm action.
 *
 * @param cleaner selects the body text and which confirm action is shown.
 * @param onDismiss dialog close; the confirm action when [cleaner] is true.
 * @param onOpen the confirm action when [cleaner] is false.
 */
@Composable
fun KilledDialog(
    cleaner: Boolean,
    onDismiss: () -> Unit,
    onOpen: () -> Unit,
) {
    // No dismissButton is passed here, so killedDialogConfirm's button is the only one shown.
    val c = Fv.colors
    // Back presses and outside taps always call onDismiss, even when cleaner is false, so the user
    // can leave without onOpen ever running.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { killedDialogConfirm(cleaner, onDismiss, onOpen) },
        title = { Text(stringResource(R.string.killed_title), color = c.onSurface, style = Fv.type.section) },
        text = {
                if (cleaner) {
                // This form picks its body text in place, in the variant colour, choosing between
                // killed_cleaner_body and killed_oem_body instead of using killedDialogBody.
                Text(stringResource(R.string.killed_cleaner_body),
                    color = c.onSurfaceVariant, style = Fv.type.bodySmall)
            } else {
                Text(stringResource(R.string.killed_oem_body),
                    color = c.onSurfaceVariant, style = Fv.type.bodySmall)
            }
        },
        containerColor = c.surface,
    )
}

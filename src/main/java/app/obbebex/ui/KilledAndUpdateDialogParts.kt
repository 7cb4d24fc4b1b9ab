/*
 * Holds the small composables that the killed and update dialogs put into AlertDialog's slots:
 * titles, bodies and buttons. None of them decides what a button does; each takes the callbacks
 * from its dialog and wires them to onClick. The cleaner flag must be passed the same to the
 * title, body and button parts, so that wording and actions describe the same case.
 */
package app.obbebex.ui

import app.obbebex.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource

@Composable
internal fun killedDialogButtons(
  onDismiss: () -> Unit,
  onAutostart: (() -> Unit)?,
  cleaner: Boolean,
) {
  // The row places its buttons from the start, with the autostart button before the dismiss
  // button.
  Row(
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    // The autostart button appears only when a callback is given. With cleaner set and no
    // callback, the row shows no buttons.
    onAutostart?.let {
      TextButton(onClick = it) { Text("Шторка закрывается сама") }
    }
    // In cleaner mode the dismiss button is hidden.
    if (!cleaner) {
      TextButton(onClick = onDismiss) { Text("Понятно") }
    }
  }
}

@Composable
internal fun killedDialogTitle(cleaner: Boolean) {
  // The cleaner flag picks the title, matching the body's choice.
  Text(
    stringResource(if (cleaner) R.string.killed_cleaner_title else R.string.killed_dialog_title),
    style = Fv.type.title
  )
}

/**
 * The body text uses the same cleaner choice as the title, in the onSurface colour.
 */
@Composable
internal fun killedDialogBody(cleaner: Boolean, c: Palette) {
  Text(
    stringResource(if (cleaner) R.string.killed_cleaner_body else R.string.killed_dialog_body),
    color = c.onSurface,
    style = Fv.type.bodySmall
  )
}

/**
 * The download button is UpdateDialog's confirm and the only button there that calls onDownload.
 */
@Composable
internal fun updateDownloadButton(onDownload: () -> Unit) {
  Button(onClick = onDownload) { Text("Скачать") }
}

/**
 * Both update dialogs use this same later button.
 */
@Composable
internal fun updateLaterButton(onLater: () -> Unit) {
  TextButton(onClick = onLater) { Text("Позже") }
}

/**
 * The title has no colour set, so it takes the dialog's default title colour.
 */
@Composable
internal fun updateDialogTitle(version: String) {
  // The version is passed as the title string's format argument.
  Text(
    stringResource(R.string.update_dialog_title, version),
    style = Fv.type.title
  )
}

/**
 * Notes are trimmed first, so whitespace-only notes count as empty and only the footer shows.
 * Notes "Fixes" give "Fixes", a blank line, then the footer.
 */
@Composable
internal fun updateDialogBody(notes: String, c: Palette) {
  // Release notes and the footer text, skipping whichever is empty.
  Text(
    listOf(notes.trim(), stringResource(R.string.update_dialog_footer))
      .filter { it.isNotEmpty() }
      .joinToString("\n\n"),
    color = c.onSurface,
    style = Fv.type.bodySmall
  )
}

/**
 * The restart button is UpdateReadyDialog's confirm and the only caller of onRestart.
 */
@Composable
internal fun updateReadyRestartButton(onRestart: () -> Unit) {
  Button(onClick = onRestart) { Text("Установить обновление") }
}

/** Both KilledDialog forms' confirm button: got it when a cleaner is to blame, else open the settings. */
@Composable
internal fun killedDialogConfirm(cleaner: Boolean, onDismiss: () -> Unit, onOpen: () -> Unit) {
  // With cleaner set, the confirm only closes the dialog. Otherwise it runs onOpen and leaves
  // closing to a dismiss button or a dismiss request.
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

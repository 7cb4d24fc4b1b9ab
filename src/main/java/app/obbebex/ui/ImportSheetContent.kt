/*
 * Draws the import sheet's body from state the sheet owns: input text, focus flag, checking flag
 * and last result all arrive as MutableState and are written back here. Edits and pastes replace
 * the input and clear the result. The Check button launches importSheetCheck with the trimmed
 * source, and its answer drives the status line, the providers link and whether Save is enabled.
 * Save hands the stored result back through onSave. The sheet and this body must share the same
 * state objects, or the status line would not follow the check.
 */
package app.obbebex.ui

import app.obbebex.R
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.core.Fetched
import app.obbebex.desktop.ru
import kotlinx.coroutines.launch

/*
 * Content of the import sheet: the link field with its paste button, the status
 * line of the last check and the check and save buttons.
 */
@Composable
internal fun ColumnScope.importSheetContent(
    c: Palette,
    onProviders: (() -> Unit)?,
    focus: FocusRequester,
    focusedState: MutableState<Boolean>,
    inputState: MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    clipboard: androidx.compose.ui.platform.Clipboard,
    context: Context,
    resultState: MutableState<Fetched?>,
    checkingState: MutableState<Boolean>,
    source: String,
    autoSave: Boolean,
    initial: String,
    onSave: (String, Fetched) -> Unit,
) {
    // The body is padded 24dp at the sides and bottom and not at all on top. Title, field box,
    // status, providers link and buttons are spaced 16dp apart.
    Column(
        Modifier.fillMaxWidth().padding(24.dp, 0.dp, 24.dp, 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(stringResource(R.string.sub_add_title), style = Fv.type.title)
        // the whole field is the tap target: a tap focuses the input
        val tapField: () -> Unit = { focus.requestFocus() }
        // Tapping anywhere in the box, label included, focuses the input, with no ripple because
        // the indication is null.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .clickable(interactionSource = null, indication = null, onClick = tapField)
                .background(c.surfaceContainerLowest, RoundedCornerShape(12.dp))
                .border(
                    if (focusedState.value) 2.dp else 1.dp,
                    if (focusedState.value) c.primary else c.outline,
                    RoundedCornerShape(12.dp),
                )
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The label sits inside the bordered box, above the input, so it is part of the tap
            // target.
            Text(
                stringResource(R.string.sub_add_label),
                color = c.onSurfaceVariant,
                style = Fv.type.caption,
            )
            // BasicTextField draws no decoration, so the surrounding column supplies background,
            // border and label. The border is 2dp in the primary colour while focused and 1dp in
            // the outline colour otherwise. The field grows with its text between 54dp and 160dp.
            BasicTextField(
                inputState.value,
                { value ->
                    inputState.value = value
                    // Any edit drops the previous check result, so Save cannot store a result that
                    // was checked for different text.
                    resultState.value = null
                },
                textStyle = Fv.type.metric.copy(color = c.onSurface),
                modifier = Modifier.fillMaxWidth()
                    .heightIn(min = 54.dp, max = 160.dp)
                    .focusRequester(focus)
                    .onFocusChanged { focusedState.value = it.isFocused },
                cursorBrush = SolidColor(c.primary),
            )
            // Paste replaces the whole input with the clipboard text rather than inserting it at
            // the cursor, and runs as a coroutine in the sheet's scope.
            val paste: () -> Unit = {
                scope.launch {
                    val text = clipboard.clipStr()
                    // isNotBlank rejects clipboard text made only of whitespace. Accepted text is
                    // stored untrimmed, and it is trimmed only when source is derived from it.
                    if (text.isNotBlank()) {
                        inputState.value = text
                        // Pasting clears the result for the same reason as typing; a blank
                        // clipboard leaves the field and result untouched and only shows a toast.
                        resultState.value = null
                    } else {
                        context.toast(
                            ru("Буфер обмена пуст", "The clipboard is empty"), true
                        )
                    }
                }
            }
            // The paste button is aligned to the end of the box, under the input.
            FilledTonalButton(
                paste, Modifier.align(Alignment.End).height(32.dp),
                contentPadding = PaddingValues(start = 8.dp, end = 12.dp),
            ) { Text(stringResource(R.string.sub_add_clipboard), style = Fv.type.caption) }
        }
        // status line of the current check
        val result = resultState.value
        // Branch order matters: a running check hides any older result, and the ok branch must
        // come before the general non-null branch, which handles failures.
        when {
            checkingState.value -> Text(
                stringResource(R.string.sub_add_checking),
                color = c.onSurfaceVariant, style = Fv.type.bodySmall,
            )
            // paths is both the plural quantity and the number shown: 3 picks the plural form for
            // three and puts 3 into it.
            result != null && result.ok -> Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // For example, a title Home with 3 paths reads Home, a middle dot, then the
                // three-servers text.
                Marker(true)
                // Empty parts are dropped before joining, so a result with an empty title shows
                // only the server count, with no leading separator.
                Text(
                    listOf(
                        result.title,
                        pluralStringResource(R.plurals.sub_servers, result.paths, result.paths),
                    ).filter(String::isNotEmpty).joinToString(" \u00b7 "),
                    style = Fv.type.bodySmall,
                )
            }
            result != null -> Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The row is top-aligned because a failure message can wrap, so the marker is
                // nudged down to sit beside the first line.
                Marker(false, Modifier.padding(top = 5.dp))
                // When catalogueReason returns null for the error, the bare failure text is shown.
                // Otherwise the reason is put into the failed template.
                Text(
                    catalogueReason(result.error)?.let {
                        stringResource(R.string.sub_add_failed, it)
                    } ?: stringResource(R.string.sub_add_failed_bare),
                    color = c.error, style = Fv.type.bodySmall,
                )
            }
        }
        // no usable result: offer the providers instead
        if (onProviders != null && !checkingState.value && result?.ok != true) {
            // result?.ok != true covers both a missing and a failed result, so the link also shows
            // before any check has run, and it hides while checking.
            TextButton(
                onClick = onProviders,
                contentPadding = PaddingValues(0.dp),
            ) { Text(stringResource(R.string.pick_connect), style = Fv.type.caption) }
        }
        // Check and Save are pushed to the end of the row, Check first, 8dp apart.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // saving needs a successful check first
            TextButton(
                {
                    // Check is disabled for empty source and while checkingState is set, and a new
                    // check first clears the old result.
                    importSheetCheck(
                        scope, checkingState, context, source, resultState,
                        autoSave, initial, inputState, onSave,
                    )
                },
                enabled = source.isNotEmpty() && !checkingState.value,
            ) { Text(stringResource(R.string.sub_add_check)) }
            // Save needs an ok result with at least one server, so an ok check that found zero
            // servers still cannot be saved.
            Button(
                onClick = {
                    if (result != null) {
                        // The save uses the source stored in the result, not the current field
                        // text.
                        onSave(result.source, result)
                    }
                },
                enabled = result != null && result.ok && result.paths > 0,
            ) { Text(stringResource(R.string.action_save)) }
        }
    }
}

/*
 * Hosts the import sheet in a modal bottom sheet. It owns the input, checking and result states.
 * It hands them to importSheetContent, which draws the field and buttons, and to importSheetCheck,
 * which fills them in. When autoCheck is set, one check of the prefilled text runs as soon as the
 * sheet is composed. Nothing here closes the sheet after a save; closing happens only through
 * onDismiss, which the caller handles.
 */
package app.obbebex.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.obbebex.core.Fetched

/**
 * Import sheet. `initial` prefills the input. `autoCheck` checks the prefilled input once on open,
 * when it is not empty. `autoSave` and `onProviders` are handed on to the check and the sheet body.
 * On save, `onSave` receives the source and what was fetched.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImportSheet(
    initial: String,
    onDismiss: () -> Unit,
    onSave: (String, Fetched) -> Unit,
    autoCheck: Boolean = false,
    autoSave: Boolean = false,
    onProviders: (() -> Unit)? = null,
) {
    // Keyed on `initial`, so a new `initial` replaces whatever was typed, while the same one keeps
    // the edit across recreation.
    val input = rememberSaveable(initial) { mutableStateOf(initial) }
    // Unlike `input`, these are not saveable and come back empty after recreation.
    val checking = remember { mutableStateOf(false) }
    // result holds the last check's answer. It is null before any check, while a check runs, and
    // after any edit or paste.
    val result = remember { mutableStateOf<Fetched?>(null) }
    // focused drives the field's border, and focus lets a tap anywhere in the field's box move
    // focus into the input.
    val focused = remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    // Checks are launched in this scope, which is cancelled when the sheet leaves composition, so
    // a check still running then is dropped.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboard.current
    val context = LocalContext.current
    val c = Fv.colors
    // Trimmed, so input of only whitespace counts as empty and skips the auto check.
    val source = input.value.trim()
    // Check the initial input once per `initial`, only when there is something to check.
    LaunchedEffect(initial) {
        // The check is launched into scope and not awaited, so the effect ends at once, and a
        // later change of initial does not cancel a check already running.
        if (autoCheck && source.isNotEmpty()) importSheetCheck(scope, checking, context, source, result, autoSave, initial, input, onSave)
    }
    // With only Hidden and Expanded allowed, the sheet never rests half open.
    val sheetState = rememberBottomSheetState(SheetValue.Hidden, setOf(SheetValue.Hidden, SheetValue.Expanded))
    // The sheet starts hidden, and ModalBottomSheet animates it open when it is composed.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = c.surfaceContainerHigh,
        dragHandle = { SheetDragHandle(c) },
    ) {
        // source arrives already trimmed, so the Check button's enabled test and the check itself
        // see the same text.
        importSheetContent(c, onProviders, focus, focused, input, scope, clipboard, context, result, checking, source, autoSave, initial, onSave)
    }
}

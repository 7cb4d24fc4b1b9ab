/*
 * Runs a source check for the import sheet and supplies two small pieces the sheet draws with it.
 * importSheetCheck launches a coroutine that sets the shared checking and result states, runs the
 * blocking fetchSource on the IO dispatcher and writes the answer back. fetchSource turns an
 * access code into a link and walks its addresses. The states passed in must be the same
 * MutableState objects the sheet composes from, because the sheet reads them to show progress and
 * to enable Save.
 */
package app.obbebex.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.obbebex.AccessCode
import app.obbebex.SignedDoors
import app.obbebex.core.Core
import app.obbebex.core.Fetched
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The import sheet's grip: a short bar in the outline colour. */
@Composable
fun SheetDragHandle(c: Palette) =
    BottomSheetDefaults.DragHandle(width = 32.dp, height = 4.dp, color = c.outline)

/** A small solid dot beside a check result: success colour when [ok], error colour otherwise. */
@Composable
fun Marker(ok: Boolean, modifier: Modifier = Modifier) {
    val c = Fv.colors
    Box(modifier.size(8.dp).background(if (ok) c.success else c.error, CircleShape))
}

/**
 * Checks [source] for the import sheet. The fetching runs on [Dispatchers.IO] while [checking] is
 * set; [result] gets the answer. With [autoSave], an ok answer is saved right away through
 * [onSave]. [context], [initial] and [input] are what the sheet hands every check; the check reads
 * none of them.
 */
fun importSheetCheck(
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    context: Context,
    source: String,
    result: MutableState<Fetched?>,
    autoSave: Boolean,
    initial: String,
    input: MutableState<String>,
    onSave: (String, Fetched) -> Unit,
): Job = scope.launch {
    // Clearing the result before fetching means the status line shows only the checking text, and
    // Save stays disabled until the new answer arrives.
    checking.value = true
    result.value = null
    // Only fetchSource leaves the scope's dispatcher. The state writes before and after it stay
    // where the scope runs.
    val fetched = withContext(Dispatchers.IO) { fetchSource(source) }
    checking.value = false
    result.value = fetched
    // Auto save passes fetched.source, the address fetchSource chose to keep, not the text that
    // was typed.
    if (autoSave && fetched.ok) onSave(fetched.source, fetched)
}

/**
 * Blocking. A typed access code becomes its link; the link's mirrors are tried in turn, then the
 * signed doors. The answer's source is the address worth saving, as [AccessCode.kept] picks it from
 * the link and the address the answer came from.
 */
internal fun fetchSource(source: String): Fetched {
    // When AccessCode.link gives null, the source text itself is used as the address.
    val url = AccessCode.link(source) ?: source
    // from ends up as the last address handed to Core.fetch, or url if none was.
    var from = url
    // walk is given how to test an answer (ok), how to read its error, and the signed-doors fetch.
    // The trailing lambda fetches one address and records it.
    val fetched = AccessCode.walk(url, { it.ok }, { it.error }, { SignedDoors.fetch() }) {
        from = it
        Core.fetch(it)
    }
    // copy keeps every field of the answer and replaces only source, which is what both auto save
    // and the Save button pass on.
    return fetched.copy(source = AccessCode.kept(url, from))
}

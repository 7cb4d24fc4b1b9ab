/*
 * Adds the journal and paths screens' rows to a LazyColumn. journalItems adds a heading, then
 * either an empty placeholder or the recent receipts split by age into two sections. pathItems
 * adds a caption, then either an empty placeholder or one card per ranked path. Both are
 * LazyListScope extensions, so they run only inside a LazyColumn's content block. Section and path
 * items carry keys, so rows keep their identity when the list changes.
 */
package app.obbebex.ui

import app.obbebex.R as Res
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.core.PathState
import app.obbebex.core.Status

// Item builders for the journal and paths lists and their small helpers.
// Uses the ranking helper declared in Screens.kt:
// internal fun Status.ranked(): List<PathState>
internal fun LazyListScope.journalItems(status: Status, flows: Int, nowMs: Long) {
    // The heading's subtitle is the session count only when flows is above zero; at zero it gets
    // null.
    item {
        ScreenHead(
            stringResource(Res.string.screen_journal),
            if (flows > 0) pluralStringResource(Res.plurals.sessions, flows, flows) else null,
        )
    }
    // The heading item is added before this test, so even an empty journal shows it.
    if (status.recent.isEmpty()) {
        item { JournalEmpty() }
        // Return here so no section items follow the empty placeholder.
        return
    }
    // Split the receipts, in reverse order, into those under five minutes old and the older rest.
    val (just, rest) = status.recent.asReversed().partition { nowMs - it.atMs < FRESH_MS }
    // The section label's resource id doubles as the item key. An empty section adds no item at
    // all, so with only fresh receipts the passed heading does not appear. The test above is
    // strict, so a receipt exactly FRESH_MS old goes to rest.
    listOf(
        Res.string.section_just to just,
        Res.string.section_passed to rest,
    ).forEach { (label, list) ->
        if (list.isNotEmpty()) item(key = label) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionHead(stringResource(label))
                ReceiptList(list, status)
            }
        }
    }
}

/**
 * The caption item comes first in every case. With showing false it is followed only by the
 * placeholder.
 */
internal fun LazyListScope.pathItems(showing: Boolean, status: Status, caption: String?, nowMs: Long) {
    item { CaptionHeader(caption) }

    if (!showing) {
        item { OnlineEmpty() }
        // Paths are ranked only while they are shown.
        return
    }
    // The order ranked() returns is the order the cards appear in.
    val paths = status.ranked()
    // Keying by path id lets a card keep its state when ranking reorders the list. LazyColumn
    // requires keys to be unique, so two paths with the same id would make it throw.
    items(
        count = paths.size,
        key = { paths[it].id },
        itemContent = pathItemContent(paths, status, nowMs),
    )
}

/** The paths-list caption line. */
@Composable
private fun CaptionHeader(caption: String?) {
    // The 8dp bottom padding adds to the list's own 8dp spacing below the caption.
    Column(Modifier.padding(bottom = 8.dp)) {
        ScreenHead(stringResource(Res.string.caption_below), caption)
    }
}

/** One ranked path per item. */
private fun pathItemContent(
    paths: List<PathState>, status: Status, nowMs: Long,
): @Composable LazyItemScope.(Int) -> Unit = { PathCard(status, paths[it], nowMs) }

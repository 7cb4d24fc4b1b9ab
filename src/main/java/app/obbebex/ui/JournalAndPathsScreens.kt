/*
 * Holds the two top-level list screens. Each wraps a LazyColumn, padded from the given insets by
 * screenPadding, around an item builder. JournalScreen passes the status and session count to
 * journalItems. PathsScreen first works out whether paths are shown and builds their caption, then
 * hands both to pathItems.
 */
package app.obbebex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.R
import app.obbebex.core.Status

@Composable
fun JournalScreen(status: Status, nowMs: Long, insets: PaddingValues) {
    // flows is converted to Int because the plural lookup downstream takes an Int count.
    val flows = status.flows.toInt()
    LazyColumn(
        Modifier.fillMaxSize(), contentPadding = screenPadding(insets),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        journalItems(status, flows, nowMs)
    }
}

@Composable
fun PathsScreen(status: Status, live: Boolean, catalogue: CatalogueInfo, nowMs: Long, insets: PaddingValues) {
    // clock formats the catalogue's update time for the caption.
    val clock = rememberClock()
    // The caption and the path list share this one flag, so an empty or non-live status shows
    // neither and the caption stays null.
    val showing = live && status.paths.isNotEmpty()
    // Caption: paths and rails, plus the catalogue's update time when it is known.
    val caption = if (showing) {
        // With a known update time, the caption reads the paths-and-rails text, a middle dot, then
        // the updated string holding the clock's time. With updatedMs at zero or below, only the
        // first part is shown.
        listOf(pathsAndRails(status))
            .let { if (catalogue.updatedMs > 0) it + stringResource(R.string.paths_updated, clock(catalogue.updatedMs)) else it }
            .joinToString(" · ")
    } else null
    LazyColumn(
        Modifier.fillMaxSize(), contentPadding = screenPadding(insets),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        pathItems(showing, status, caption, nowMs)
    }
}

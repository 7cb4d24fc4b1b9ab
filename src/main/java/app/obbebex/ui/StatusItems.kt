package app.obbebex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.R
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.vpn.TunnelState

// Lazy list items of the status screen: the hero, the connect, account, path and recent sections.
// Each takes the item's scope as its last argument, the way statusItems calls them.
@Composable
internal fun progressItem(
    state: TunnelState,
    progress: Progress,
    fairway: Fairway,
    open: MutableState<Boolean>,
    scope: LazyItemScope,
) {
    // The hero only flips the caller's open state to true; whoever owns that state decides what
    // opens and resets it.
    StatusHero(state, progress, fairway, onOpen = { open.value = true })
}

@Composable
internal fun connectItem(state: TunnelState, onConnect: () -> Unit, onStop: () -> Unit, scope: LazyItemScope) =
    ConnectFor(state, onConnect, onStop)

// The account section is a caller-supplied slot rendered as its own item.
@Composable
internal fun accountItem(account: @Composable () -> Unit, scope: LazyItemScope) = account()

@Composable
internal fun pathsItem(status: Status, nowMs: Long, scope: LazyItemScope) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionHead(stringResource(R.string.leading_path)) {
            Text(
                text = pathsAndRails(status),
                color = Fv.colors.onSurfaceVariant,
                style = Fv.type.caption,
            )
        }
        // The leading path, or the best ranked one when no path leads.
        PathCard(status, status.paths.firstOrNull { it.leader } ?: status.ranked().first(), nowMs)
    }
}

@Composable
internal fun recentItem(status: Status, onAll: () -> Unit, scope: LazyItemScope) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionHead(stringResource(R.string.latest_receipts)) {
            TextButton(onClick = onAll) {
                Text(stringResource(R.string.status_all))
            }
        }
        // Reversing before take keeps the last three entries of recent, last one first; with
        // fewer than three it shows them all, and with none the list is empty.
        ReceiptList(status.recent.asReversed().take(3), status)
    }
}

/** Reads and writes the status screen's open flag. */
private fun statusOpenValue(openState: MutableState<Boolean>) = openState.value
/**
 * Writing the state recomposes everything that reads it.
 */
private fun setStatusOpenValue(openState: MutableState<Boolean>, value: Boolean) { openState.value = value }

internal fun statusItems(
    live: Boolean, status: Status, catalogue: CatalogueInfo, onCatalogue: () -> Unit, menu: @Composable () -> Unit,
    state: TunnelState, progress: Progress, fairway: Fairway, openState: MutableState<Boolean>,
    onConnect: () -> Unit, onStop: () -> Unit, account: @Composable () -> Unit,
    nowMs: Long, onAll: () -> Unit, scope: LazyListScope,
) {
    // Items are emitted in this fixed order: top bar, progress, connect, account, then the
    // optional lists.
    scope.item {
        TopBar(catalogue.paths, onCatalogue, menu)
    }

    scope.item {
        progressItem(state, progress, fairway, openState, this)
    }

    scope.item {
        connectItem(state, onConnect, onStop, this)
    }

    scope.item {
        accountItem(account, this)
    }

    // Paths and recent activity only show while the tunnel is live and has something to list.
    if (live && status.paths.isNotEmpty()) {
        scope.item { pathsItem(status, nowMs, this) }
    }

    // This is checked apart from paths, so recent activity can show while the path list is empty.
    if (live && status.recent.isNotEmpty()) {
        scope.item { recentItem(status, onAll, this) }
    }
}

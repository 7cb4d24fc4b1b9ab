package app.obbebex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.vpn.TunnelState

// Lazy list items of the status screen: the hero, the connect, account, path and recent sections.
private fun LazyListScope.statusItems(
    state: TunnelState,
    progress: Progress,
    fairway: Fairway,
    open: MutableState<Boolean>,
    onConnect: () -> Unit,
    onStop: () -> Unit,
    account: @Composable () -> Unit,
    status: Status,
    nowMs: Long,
    onAll: () -> Unit,
) {
    // The hero only flips the caller's open state to true; whoever owns that state decides what
    // opens and resets it.
    item { StatusHero(state, progress, fairway, onOpen = { open.value = true }) }
    item { ConnectFor(state, onConnect, onStop) }
    // The account section is a caller-supplied slot rendered as its own item.
    item { account() }
    item {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionHead(stringResource(68)) {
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
    item {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionHead(stringResource(69)) {
                TextButton(onClick = onAll) { Text("All") }
            }
            // Reversing before take keeps the last three entries of recent, last one first; with
            // fewer than three it shows them all, and with none the list is empty.
            ReceiptList(status.recent.asReversed().take(3), status)
        }
    }
}

/*
 * Shows the tunnel status as one scrolling column whose rows come from statusItems, with an
 * optional Fairway dialog on top. One Fairway, kept across recompositions, takes each new Status
 * while connected and is shared by the list and the dialog.
 */
package app.obbebex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.vpn.TunnelState

@Composable
fun StatusScreen(
    state: TunnelState, status: Status, progress: Progress, catalogue: CatalogueInfo, nowMs: Long,
    onConnect: () -> Unit, onStop: () -> Unit, onCatalogue: () -> Unit, onAll: () -> Unit,
    menu: @Composable () -> Unit, account: @Composable () -> Unit, insets: PaddingValues,
) {
    // Both On and Proving count as connected; any other state stops feeding and hides the dialog.
    val connected = state is TunnelState.On || state is TunnelState.Proving
    val fairway = remember { Fairway() }
    val showFairway = rememberSaveable { mutableStateOf(false) }

    // Reruns whenever status changes; a status that arrives while disconnected is dropped, not
    // queued.
    LaunchedEffect(status) { if (connected) fairway.feed(status) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = screenPadding(insets),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Top bar, hero, connect, account, then the leading path and the latest receipts.
        statusItems(
            connected, status, catalogue, onCatalogue, menu, state, progress, fairway, showFairway,
            onConnect, onStop, account, nowMs, onAll, this,
        )
    }

    // The saved flag is not cleared on disconnect, so the dialog returns on reconnect until
    // dismissed.
    if (showFairway.value && connected) {
        FairwayDialog(fairway, if (state is TunnelState.On) Sea.ON else Sea.PROVING, { showFairway.value = false })
    }
}

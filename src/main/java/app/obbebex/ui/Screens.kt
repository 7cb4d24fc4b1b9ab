/*
 * Turns tunnel state into a four-way connection status that picks the connect button's label and
 * callback. It also builds screen padding and a path-and-rail count label, and sorts a status's
 * paths.
 */
package app.obbebex.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.R
import app.obbebex.core.PathState
import app.obbebex.core.Status
import app.obbebex.vpn.TunnelState

/**
 * Keeps the top and bottom insets, adds 16dp on each side and 120dp more at the bottom, so a 24dp
 * bottom inset becomes 144dp.
 */
internal fun screenPadding(insets: PaddingValues): PaddingValues {
    return PaddingValues(16.dp, insets.calculateTopPadding(), 16.dp, insets.calculateBottomPadding() + 120.dp)
}

internal const val FRESH_MS = 300_000L

fun TunnelState.conn(): Conn = when (this) {
    TunnelState.Off -> Conn.OFF
    // Loading and proving both count as working, so the button shows abort.
    TunnelState.Loading, is TunnelState.Proving -> Conn.WORKING
    is TunnelState.On -> Conn.ON
    is TunnelState.Failed -> Conn.FAILED
}

@Composable
fun ConnectFor(state: TunnelState, onConnect: () -> Unit, onStop: () -> Unit, compact: Boolean = false) {
    val c = state.conn()
    val label =
        stringResource(
            when (c) {
                Conn.OFF -> R.string.connect
                Conn.WORKING -> R.string.abort
                Conn.ON -> R.string.disconnect
                Conn.FAILED -> R.string.retry
            },
        )
    // Off and failed call onConnect, while working and on both call onStop, so abort and
    // disconnect share one callback.
    ConnectButton(conn = c, label = label, onClick = if (c == Conn.OFF || c == Conn.FAILED) onConnect else onStop, compact = compact)
}

@Composable
internal fun pathsAndRails(status: Status): String {
    val p = status.paths.size
    // Counts distinct rails, so three paths on two rails give counts of 3 and 2.
    val r = status.paths.map { it.rail }.distinct().size
    return pluralStringResource(R.plurals.paths, p, p) + " · " + pluralStringResource(R.plurals.rails, r, r)
}

// Leaders first, then paths that have receipts, then the highest mean delivery.
internal fun Status.ranked(): List<PathState> =
    paths.sortedWith(
        compareByDescending<PathState> { it.leader }
            .thenByDescending { it.receipts > 0 }
            .thenByDescending { it.delivMean },
    )

/*
 * Starts and stops the tunnel from the UI. Each call launches in the caller's scope and updates
 * visible state at once, then waits its turn on serviceCalls, so service calls run one after
 * another.
 */
package app.obbebex.desktop

import androidx.compose.runtime.MutableState
import app.obbebex.vpn.Tunnel
import app.obbebex.vpn.TunnelState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun connect(scope: CoroutineScope): Job =
    scope.launch {
        // Set on the caller's dispatcher before queuing, so Loading shows even while another
        // service call still holds the single slot.
        Tunnel.state.value = TunnelState.Loading
        // serviceCalls runs one call at a time, so a connect and a disconnect never overlap on the
        // service; a later call waits until the earlier one returns.
        withContext(serviceCalls) { rootConnect() }
    }

/** Opens the import with an empty text when nothing is saved yet, otherwise connects. */
fun rootOnConnect(
    saved: MutableState<Saved>,
    importText: MutableState<String?>,
    scope: CoroutineScope,
) {
    // The empty text, not null, matters here: null is what closes the import (rootOnCatalogue sets
    // it), so "" opens it blank.
    if (rootSaved(saved).source == null) setRootImportText(importText, "") else connect(scope)
}

internal fun rootDisconnect(scope: CoroutineScope): Job =
    scope.launch {
        // Called before queuing, so it runs even when disconnect waits behind a pending connect.
        DesktopJournal.stopping()
        // Runs after any connect already queued on serviceCalls.
        withContext(serviceCalls) { disconnectService() }
    }

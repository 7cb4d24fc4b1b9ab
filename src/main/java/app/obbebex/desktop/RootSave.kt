package app.obbebex.desktop

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import app.obbebex.vpn.TunnelState
import kotlinx.coroutines.withContext

/**
 * Save and any reconnect both run on serviceCalls, before the catalogue version changes.
 */
suspend fun rootSave(
    source: String,
    stateDelegate: State<TunnelState>,
    catalogueVersionDelegate: MutableIntState,
) {
    val saved = withContext(serviceCalls) {
        Service.save(source).also { ok ->
            // Reconnect a tunnel that is on or proving after a save the service accepted.
            if (ok && (stateDelegate.value is TunnelState.On || stateDelegate.value is TunnelState.Proving))
                Service.connect()
        }
    }
    // Back in the caller's context; skipped if the service did not accept the source.
    if (saved) catalogueVersionDelegate.intValue++
}

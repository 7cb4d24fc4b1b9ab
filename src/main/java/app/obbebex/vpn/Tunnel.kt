/*
 * Holds the current tunnel state as a shared flow, starting Off.
 */
package app.obbebex.vpn

import kotlinx.coroutines.flow.MutableStateFlow

/** Текущее состояние туннеля. */
object Tunnel {
    val state = MutableStateFlow<TunnelState>(TunnelState.Off)
}

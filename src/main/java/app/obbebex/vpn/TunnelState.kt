/*
 * Sealed set of tunnel states, so an exhaustive when over TunnelState must handle Off, Loading,
 * Proving, On and Failed.
 */
package app.obbebex.vpn

import app.obbebex.core.Proof

sealed interface TunnelState {
    data object Off : TunnelState
    data object Loading : TunnelState
    data class Proving(val attempt: Int, val error: String = "") : TunnelState
    data class On(val proof: Proof, val sinceMs: Long, val fromSaved: Boolean) : TunnelState
    /**
     * Failed pairs a fixed Reason with optional detail text, empty by default.
     */
    data class Failed(val reason: Reason, val detail: String = "") : TunnelState

    enum class Reason { NO_CATALOGUE, CATALOGUE, PERMISSION, ESTABLISH, TUNNEL }
}

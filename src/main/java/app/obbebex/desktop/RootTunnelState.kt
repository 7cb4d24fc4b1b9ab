/*
 * Reads the tunnel state from Service, without switching to serviceCalls.
 */
package app.obbebex.desktop

import app.obbebex.vpn.TunnelState

suspend fun rootTunnelState(): TunnelState = Service.state()

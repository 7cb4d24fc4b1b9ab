/*
 * Passes the autostart flag to Service, running the call on serviceCalls.
 */
package app.obbebex.desktop

import kotlinx.coroutines.withContext

suspend fun rootSetAutostart(on: Boolean) = withContext(serviceCalls) { Service.setAutostart(on) }

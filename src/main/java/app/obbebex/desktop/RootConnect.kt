/*
 * Suspends on Service.connect in the caller's context, without switching to serviceCalls.
 */
package app.obbebex.desktop

suspend fun rootConnect() = Service.connect()

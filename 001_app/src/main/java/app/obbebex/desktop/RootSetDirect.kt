package app.obbebex.desktop

import kotlinx.coroutines.withContext

/**
 * Service.setDirect runs on serviceCalls; the caller suspends until it returns.
 */
suspend fun rootSetDirect(text: String) = withContext(serviceCalls) { Service.setDirect(text) }

package app.obbebex.desktop

import kotlinx.coroutines.withContext

/**
 * Service.setDirect runs on serviceCalls; the caller suspends until it returns.
 */
suspend fun rootSetDirect(text: String) = withContext(serviceCalls) { Service.setDirect(text) }

/**
 * Hands the rules to the service, then reads the saved data again, so the caller holds what the
 * service kept.
 */
suspend fun saveDirect(text: String): Saved {
    rootSetDirect(text)
    return rootSaved()
}

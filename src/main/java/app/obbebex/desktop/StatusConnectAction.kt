/*
 * Packs the saved state, import-text state and scope into a no-argument callback; each invocation
 * hands them to rootOnConnect.
 */
package app.obbebex.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class StatusConnectAction(
    private val savedDelegate: MutableState<Saved>,
    private val importTextDelegate: MutableState<String?>,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() = rootOnConnect(savedDelegate, importTextDelegate, scope)
}

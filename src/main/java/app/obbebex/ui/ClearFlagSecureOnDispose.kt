package app.obbebex.ui

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/** `DisposableEffect` result that lifts the `FLAG_SECURE` cover when the screen unmounts. */
class ClearFlagSecureOnDispose(private val window: Window?) : DisposableEffectResult {
    override fun dispose() {
        // A null window makes this do nothing. The screen stays covered until dispose.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}

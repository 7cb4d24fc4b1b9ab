package app.obbebex

import android.content.Context

/** Whether the "pay" (top-up) button should be shown; currently always. */
object PayLink {
    fun allowed(context: Context): Boolean {
        // The context is not read; the answer never depends on it.
        return true
    }
}

/*
 * Both methods ignore the flag value.
 */
package android.view

import app.obbebex.desktop.Win

class Window {
    /**
     * Any call sets exclusion from capture to true through Win.
     */
    fun addFlags(flags: Int) { Win.excludeFromCapture(true) }
    fun clearFlags(flags: Int) { Win.excludeFromCapture(false) }
}

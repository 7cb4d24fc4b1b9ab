/*
 * Version constants are computed at startup from one version string.
 */
package app.obbebex

import app.obbebex.desktop.Mac

/** Сборочные константы. */
object BuildConfig {
    val VERSION_NAME = (if (Mac.isMac()) "mac-" else "win-") + "1.0.29"
    /**
     * "1.0.29" keeps its digits "1029", giving 1029.
     */
    val VERSION_CODE = "1.0.29".filter { it.isDigit() }.toIntOrNull() ?: 0
}

/*
 * Applies two native window settings through JNA on Windows. setWindow stores the window that
 * excludeFromCapture acts on, while darkTitleBar takes its window directly. Both turn the window
 * into a native handle first and stop when none is available.
 */
package app.obbebex.desktop

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.ptr.IntByReference

/**
 * Windows-only window tweaks through the DWM and user32: keeping the window out of screen capture
 * and a dark title bar. On other systems every call does nothing.
 */
object Win {
    private val isWindows = (System.getProperty("os.name") ?: "").startsWith("Windows")
    private const val WDA_NONE = 0
    private const val WDA_EXCLUDEFROMCAPTURE = 0x11
    private const val DWMWA_USE_IMMERSIVE_DARK_MODE = 20

    private interface User32 : Library {
        fun SetWindowDisplayAffinity(hwnd: Pointer, affinity: Int): Boolean
    }

    private interface Dwm : Library {
        fun DwmSetWindowAttribute(hwnd: Pointer, attribute: Int, value: IntByReference, size: Int): Int
    }

    /**
     * Loaded on first use, which hwnd's null return prevents on other systems.
     */
    private val user32 by lazy { Native.load("user32", User32::class.java) }
    private val dwm by lazy { Native.load("dwmapi", Dwm::class.java) }

    /**
     * Volatile so a window set on one thread is seen by a call on another.
     */
    @Volatile private var window: java.awt.Window? = null

    /** The window the other calls act on; null when it is gone. */
    fun setWindow(w: java.awt.Window?) { window = w }

    private fun hwnd(w: java.awt.Window?): Pointer? =
        if (!isWindows || w == null) null else runCatching { Native.getWindowPointer(w) }.getOrNull()

    /** Hides the window from screenshots and screen sharing, or shows it again. */
    fun excludeFromCapture(on: Boolean) {
        val h = hwnd(window) ?: return
        // runCatching drops native failures and the Boolean result is ignored, so the call returns
        // normally either way.
        runCatching { user32.SetWindowDisplayAffinity(h, if (on) WDA_EXCLUDEFROMCAPTURE else WDA_NONE) }
    }

    /** Dark or light title bar to match the theme. */
    fun darkTitleBar(w: java.awt.Window, dark: Boolean) {
        val h = hwnd(w) ?: return
        // 4 is the byte size of the int that IntByReference holds; the returned status is not
        // checked.
        runCatching { dwm.DwmSetWindowAttribute(h, DWMWA_USE_IMMERSIVE_DARK_MODE, IntByReference(if (dark) 1 else 0), 4) }
    }
}

package androidx.compose.ui.platform

import org.jetbrains.skiko.Library

/**
 * Loads Skiko's native library before the first window, so a machine that can't draw fails at
 * start, where main() reports it, rather than inside the window.
 */
fun registerSkikoComposeImplementation() = Library.load()

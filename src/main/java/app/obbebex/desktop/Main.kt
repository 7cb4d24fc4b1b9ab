/*
 * Starts the desktop app. main sets macOS appearance properties and the locale, then continues
 * only if Instance.acquire returns true; openWindow then builds a tray icon and a window in one
 * Compose application. The shared counter flow show carries show requests into the composition,
 * where each increment makes the window visible and brings it to front. The tunnel state decides
 * whether the tray offers Disconnect and whether closing the window hides it or quits.
 */
package app.obbebex.desktop

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import app.obbebex.ui.ObbebexTheme
import app.obbebex.vpn.Tunnel
import app.obbebex.vpn.TunnelState
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import kotlinx.coroutines.flow.MutableStateFlow
import org.jetbrains.skia.Image
import org.jetbrains.skiko.Library

// Bumped whenever another launch or a reopen asks for the window to be shown.
private val show = MutableStateFlow(0)

fun main() {
    try {
        if (Mac.isMac()) {
            System.setProperty("apple.awt.application.appearance", "system")
            System.setProperty("apple.awt.application.name", "Obbebex")
        }
        // When the format locale is Russian, it becomes the default for every category, so a ru_RU
        // format with en_US display makes the default ru_RU everywhere.
        if (Locale.getDefault(Locale.Category.FORMAT).language == "ru")
            Locale.setDefault(Locale.getDefault(Locale.Category.FORMAT))
        // When acquire returns false, main returns without starting the log or opening a window.
        if (Instance.acquire { show.value++ }) {
            Log.start()
            // A false result from Mac.prepare ends the process with status 0 before any window
            // exists.
            if (Mac.prepare()) {
                Mac.ensureService()
                openWindow()
            } else exitProcess(0)
        }
    } catch (error: Throwable) { Log.fatal(error) }
}

private fun openWindow() {
    // Skiko's native library loads before the first window, so a machine that can't draw fails
    // here, where main() reports it, rather than inside the window.
    Library.load()
    // Settings are read once, and the same value feeds the journal source and Root.
    val initial = Service.saved()
    DesktopJournal.source(initial.source)
    DesktopJournal.start()
    // Seeding the shared state before composition makes the first frame's running check match the
    // service.
    Tunnel.state.value = Service.state()
    // The !! throws if icon.png is missing from resources, and main's catch reports it.
    val icon = BitmapPainter(Image.makeFromEncoded(Service::class.java.getResourceAsStream("/icon.png")!!.readBytes()).toComposeImageBitmap())
    val screen = GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
    // Height is capped at 880 but fits the usable screen: a usable height of 700 gives 684.
    val size = DpSize(420.dp, minOf(880, screen.height - 16).dp)
    val russian = Strings.russian

    Mac.onReopen { show.value++ }

    application {
        var visible by remember { mutableStateOf(true) }
        val shown by show.collectAsState()
        // The starting value 0 leaves visibility alone, and each later increment changes the key,
        // so the window is shown again even after a hide.
        LaunchedEffect(shown) { if (shown > 0) visible = true }
        val tunnel by Tunnel.state.collectAsState()
        val running = tunnel is TunnelState.On || tunnel is TunnelState.Proving || tunnel == TunnelState.Loading

        Tray(
            icon = icon,
            tooltip = "Obbebex",
            onAction = { visible = true },
            menu = {
                Item(if (russian) "Открыть" else "Open") { visible = true }
                if (running) Item(if (russian) "Отключить" else "Disconnect") {
                    // The journal is told first, and disconnect runs on its own thread so the tray
                    // click returns at once.
                    DesktopJournal.stopping()
                    thread { Service.disconnect() }
                }
                Item(if (russian) "Выйти" else "Quit", onClick = ::exitApplication)
            },
        )

        val windowState = rememberWindowState(position = WindowPosition(Alignment.Center), size = size)
        Window(
            // While connected, closing only hides the window; otherwise it quits.
            onCloseRequest = { if (running) visible = false else exitApplication() },
            state = windowState,
            title = "Obbebex",
            icon = icon,
            visible = visible,
            onPreviewKeyEvent = { it.type == KeyEventType.KeyDown && it.key == Key.Escape && Back.action() },
        ) {
            // Keyed on window, so Win is cleared when this window is disposed.
            DisposableEffect(window) {
                Win.setWindow(window)
                window.minimumSize = Dimension(360, 560)
                onDispose { Win.setWindow(null) }
            }
            val dark = isSystemInDarkTheme()
            // Reapplied when the system theme or the window's visibility changes.
            LaunchedEffect(dark, visible) { Win.darkTitleBar(window, dark) }
            LaunchedEffect(shown) {
                if (shown > 0) {
                    window.toFront()
                    window.requestFocus()
                }
            }
            // Root receives the visibility flag as well as the saved settings.
            ObbebexTheme { Root(initial, visible) }
        }
    }
}

package app.obbebex.desktop

import java.io.File
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.StandardOpenOption
import kotlin.concurrent.thread

/**
 * Single instance via a file lock. A second launch connects to a unix socket
 * served by the running instance, which then shows itself.
 */
object Instance {
    /**
     * LOCALAPPDATA is set on Windows; other systems fall back to a per-user directory under the
     * home folder.
     */
    val dir = File(
        System.getenv("LOCALAPPDATA")
            ?: if (Mac.isMac()) "${System.getProperty("user.home")}/Library/Application Support"
            else "${System.getProperty("user.home")}/.local/share",
        "Obbebex"
    )

    private var lock: FileLock? = null
    private var channel: FileChannel? = null

    /** true means we are the only instance and may continue. */
    fun acquire(onShow: () -> Unit): Boolean {
        dir.mkdirs()
        val address = UnixDomainSocketAddress.of(File(dir, "instance.sock").toPath())
        val test = FileChannel.open(
            File(dir, "instance.lock").toPath(),
            StandardOpenOption.CREATE, StandardOpenOption.WRITE
        )
        // Kept in a field because the lock lasts only while this channel stays open.
        channel = test
        // A null or thrown result means the lock is held elsewhere, and both are treated as
        // another running instance.
        lock = runCatching { test.tryLock() }.getOrNull()
        if (lock == null) {
            // The running instance accepts on the socket; connecting is enough to wake it.
            runCatching { SocketChannel.open(address).close() }
            return false
        }
        // Remove a leftover instance.port file.
        File(dir, "instance.port").delete()
        runCatching {
            // A socket file left by a crashed run makes bind fail. Holding the lock means no live
            // instance still serves it.
            File(dir, "instance.sock").delete()
            val bind = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(address)
            thread(isDaemon = true, name = "instance") {
                while (bind.isOpen) {
                    // Each accepted connection is one show request; nothing is read. The sleep
                    // keeps repeated accept failures from spinning.
                    runCatching { bind.accept().close() }.onSuccess { onShow() }
                        .onFailure { Thread.sleep(200) }
                }
            }
        }.onFailure { System.err.println("instance socket: $it") }
        return true
    }

    fun release() {
        runCatching { lock?.release() }
        runCatching { channel?.close() }
        lock = null
    }
}

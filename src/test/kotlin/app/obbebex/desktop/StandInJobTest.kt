/*
 * Runs the whole import, save, connect, status and disconnect job through Service and
 * SocketBackend, against the Python program stubs/service.py listening on a Unix socket in a
 * temporary directory. A local HTTP server hands out a catalogue of two links. One points to a
 * loopback port that accepts connections and answers; the other points to a port that was opened
 * and closed again, so nothing listens there. The test expects the reachable path to lead and the
 * other to be marked tripped.
 */
package app.obbebex.desktop

import app.obbebex.core.Core
import app.obbebex.core.Fetched
import app.obbebex.vpn.TunnelState
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** The job "import, save, connect, read status, disconnect" through Service and SocketBackend, on the stand-in. */
class StandInJobTest {
    private val dir = Files.createTempDirectory("standin").toFile()
    private val sock = File(dir, "s.sock")
    private lateinit var service: Process
    private val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val open = ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())
    /**
     * Binds a free port, keeps its number and closes it, which leaves a port with no listener for
     * the down link.
     */
    private val closed = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).run { localPort.also { close() } }

    @BeforeTest fun start() {
        // Answers each connection with one line and then closes it. Errors are swallowed,
        // including the one raised when stop closes the socket.
        thread(isDaemon = true) { while (!open.isClosed) runCatching { open.accept().use { it.getOutputStream().write("ok\n".toByteArray()) } } }
        val catalogue = """{"title":"Local","links":[
            "vless://id@127.0.0.1:${open.localPort}?security=reality#up",
            "trojan://pw@127.0.0.1:$closed?security=tls#down"]}"""
        web.createContext("/c.json") { it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write(catalogue.toByteArray()) } }
        web.start()
        service = ProcessBuilder("python3", File("stubs/service.py").absolutePath, sock.path).inheritIO().start()
        // Waits up to about ten seconds for the stub to create its socket file.
        repeat(100) { if (!sock.exists()) Thread.sleep(100) }
        // Points SocketBackend at the stub's socket.
        System.setProperty("obbebex.socket", sock.path)
        Service.backend = SocketBackend
    }

    @AfterTest fun stop() {
        service.destroy(); web.stop(0); open.close()
        System.clearProperty("obbebex.socket")
        dir.deleteRecursively()
    }

    @Test fun importSaveConnectStatusDisconnect() {
        val url = "http://127.0.0.1:${web.address.port}/c.json"
        val fetched = Fetched.parse(Service.importCatalogue(url))
        assertTrue(fetched.ok, fetched.error)
        assertEquals(2, fetched.paths)
        assertTrue(Service.save(url))
        assertEquals(url to 2, Service.saved().let { it.source to it.paths })

        Service.connect()
        var state: TunnelState = Service.state()
        // Polls every 100 ms, for up to about fifteen seconds, until the tunnel is on or has
        // failed.
        repeat(150) { if (state !is TunnelState.On && state !is TunnelState.Failed) { Thread.sleep(100); state = Service.state() } }
        val on = assertIs<TunnelState.On>(state)
        assertEquals("up", on.proof.path)

        val status = Core.status()
        assertEquals("up", status.leader)
        assertEquals(listOf("up", "down"), status.paths.map { it.id })
        // The closed port leaves the down path tripped. The up path must have a receipt with a
        // measured first byte.
        assertTrue(status.paths.first { it.id == "down" }.tripped.isNotEmpty())
        assertTrue(status.recent.any { it.path == "up" && it.firstByteMs >= 0 })

        Service.disconnect()
        assertEquals(TunnelState.Off, Service.state())
    }
}

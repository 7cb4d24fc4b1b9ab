package app.obbebex.desktop

import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel

/**
 * The Mac backend: talks to the service over the Unix socket at [PATH], one JSON line each way.
 */
object SocketBackend : Backend {
    const val PATH = "/var/run/obbebex.sock"

    /** One round trip per call, on a fresh connection. The answer ends at a newline or at end of stream. */
    override fun call(request: JSONObject): JSONObject =
        SocketChannel.open(StandardProtocolFamily.UNIX).use { ch ->
            ch.connect(UnixDomainSocketAddress.of(System.getProperty("obbebex.socket") ?: PATH))
            // The newline marks the end of the request; the compact JSON text holds no raw
            // newline.
            val buf = ByteBuffer.wrap("$request\n".toByteArray())
            // A write may send only part of the buffer, so it loops until every byte is sent.
            while (buf.hasRemaining()) ch.write(buf)
            val out = ByteArrayOutputStream()
            val rb = ByteBuffer.allocate(64 * 1024)
            while (true) {
                rb.clear()
                val n = ch.read(rb)
                if (n > 0) {
                    out.write(rb.array(), 0, n)
                    // Only a chunk whose last byte is a newline ends the answer. A read of zero or
                    // fewer bytes also stops the loop.
                    if (rb.array()[n - 1] != '\n'.code.toByte()) continue
                }
                break
            }
            // An empty or cut-off answer makes this throw, and callers turn that into their
            // defaults.
            JSONObject(out.toString(Charsets.UTF_8))
        }
}

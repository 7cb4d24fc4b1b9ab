/*
 * Sends one JSON request per connection over a named pipe and reads back one JSON reply that ends
 * in a newline. Opening is retried up to ten times, 30 ms apart, and other errors propagate.
 */
package app.obbebex.desktop

import org.json.JSONObject

/** Talks to the service over its named pipe, the Windows transport. */
object PipeBackend : Backend {
    private const val PATH = """\\.\pipe\farvater"""

    override fun call(request: JSONObject): JSONObject {
        var last: Exception? = null
        repeat(10) {
            try {
                return java.io.RandomAccessFile(PATH, "rw").use { f ->
                    f.write((request.toString() + "\n").toByteArray())
                    val out = java.io.ByteArrayOutputStream()
                    val buf = ByteArray(65536)
                    while (true) {
                        val n = f.read(buf)
                        if (n <= 0) break
                        out.write(buf, 0, n)
                        // Only the last byte of each read is checked, so the reply ends when a
                        // chunk ends in a newline or the stream ends.
                        if (buf[n - 1] == '\n'.code.toByte()) break
                    }
                    JSONObject(out.toString(Charsets.UTF_8))
                }
            } catch (e: java.io.FileNotFoundException) {
                last = e
                Thread.sleep(30)
            }
        }
        // After ten failed opens the last FileNotFoundException is rethrown.
        throw last ?: java.io.FileNotFoundException(PATH)
    }
}

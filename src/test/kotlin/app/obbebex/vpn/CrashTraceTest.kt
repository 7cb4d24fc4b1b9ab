/*
 * Checks CrashTrace on two crash formats. goPanic reads Go panic text into JSON with a masked
 * message and a short trace. tombstone reads a protobuf-encoded tombstone into signal, fault
 * class, abort message, cause, thread name and backtrace. Pb is a minimal protobuf writer that
 * builds the tombstone bytes field by field, so the test controls the exact wire layout, a
 * truncated copy included.
 */
package app.obbebex.vpn

import java.io.ByteArrayOutputStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class CrashTraceTest {
    @Test
    fun `goPanic masks the message and keeps our frames`() {
        val text = """
            |panic: read tcp 10.0.0.2:51234->203.0.113.7:443: reset by edge.example.net
            |
            |goroutine 42 [running]:
            |panic({0x1234, 0x5678})
            |	/usr/local/go/src/runtime/panic.go:770 +0x124
            |github.com/example-user/example-core/path.(*Conn).Read(0x4000123, {0x40001, 0x10})
            |	/build/core/path/conn.go:42 +0x1c
            |internal/poll.(*FD).Read(...)
            |	/usr/local/go/src/internal/poll/fd_unix.go:165
            |runtime.goexit()
            |	/usr/local/go/src/runtime/asm_arm64.s:1222 +0x4
            |created by github.com/example-user/example-core/path.Start in goroutine 1
            |	/build/core/path/start.go:88 +0x2a
            |
            |goroutine 1 [select]:
            |main.main()
            |	/build/main.go:9 +0x1
            """.trimMargin()
        val p = assertNotNull(CrashTrace.goPanic(text))
        // Addresses and the host name become <ip> and <name>, while ports stay.
        assertEquals("panic: read tcp <ip>:51234-><ip>:443: reset by <name>", p.getString("msg"))
        // Only frames under /build are kept, with the package path shortened and the file cut to
        // its base name; Go runtime frames are dropped, and the goroutine's creator is prefixed
        // "by".
        assertEquals(listOf("path.(*Conn).Read conn.go:42", "by path.Start start.go:88"), p.getJSONArray("trace").toList())
        // Text with no panic line gives null.
        assertNull(CrashTrace.goPanic("goroutine 1 [running]:\nmain.main()"))
    }

    /**
     * Writes protobuf wire format into out; every writer returns this so calls chain.
     */
    private class Pb {
        val out = ByteArrayOutputStream()
        private fun varint(v: Long) {
            var x = v
            // Seven low bits per byte, with the high bit set while more follow; 300, for example,
            // is written as 0xAC then 0x02.
            while (x >= 0x80) { out.write((x and 0x7f).toInt() or 0x80); x = x ushr 7 }
            out.write(x.toInt())
        }
        /**
         * The tag is field << 3 with wire type 0 for a varint.
         */
        fun num(field: Int, v: Long) = apply { varint(field.toLong() shl 3); varint(v) }
        /**
         * Wire type 2: tag, length as a varint, then the bytes.
         */
        fun bytes(field: Int, b: ByteArray) = apply { varint((field.toLong() shl 3) or 2); varint(b.size.toLong()); out.write(b) }
        fun str(field: Int, s: String) = bytes(field, s.toByteArray())
        fun msg(field: Int, m: Pb) = bytes(field, m.out.toByteArray())
        /**
         * Wire type 1 followed by eight zero bytes, a field the reader has to skip.
         */
        fun fixed64(field: Int) = apply { varint((field.toLong() shl 3) or 1); out.write(ByteArray(8)) }
    }

    /**
     * Wraps a thread whose id (field 1), name (field 2) and frames (field 4) sit in field 2 of the
     * outer message.
     */
    private fun thread(id: Long, name: String, vararg frames: Pb) =
        Pb().msg(2, Pb().num(1, id).str(2, name).apply { frames.forEach { msg(4, it) } })

    @Test
    fun `tombstone reads signal, fault class, abort, cause and the crashing thread's frames`() {
        // Field 6 holds 7, the id of the second thread, so only that thread's frames form bt and
        // the "other" thread is ignored; the signal message in field 10 supplies the names and the
        // near_null fault.
        val pb = Pb().fixed64(3).num(6, 7)
            .msg(10, Pb().str(2, "SIGSEGV").str(4, "SEGV_MAPERR").num(8, 1).num(9, 0x10))
            .str(14, "connect to 192.168.1.1 failed")
            .msg(15, Pb().str(1, "null pointer dereference"))
            .msg(16, thread(3, "other", Pb().num(1, 0x99).str(6, "/system/lib64/libart.so")))
            .msg(16, thread(7, "obbebex-core",
                Pb().num(1, 0x1a2b).str(4, "abort").num(5, 12).str(6, "/system/lib64/libc.so"),
                Pb().num(1, 0x10).str(6, "/data/app/libgojni.so"),
                Pb().str(4, "nothing")))
            .out.toByteArray()
        val t = CrashTrace.tombstone(pb)
        assertEquals("SIGSEGV SEGV_MAPERR", t["sig"])
        assertEquals("near_null", t["fault"])
        assertEquals("connect to <ip> failed", t["abort"])
        assertEquals("null pointer dereference", t["cause"])
        assertEquals("obbebex-core", t["thr"])
        // A frame prints the library base name plus its pc in hex, then function+offset when
        // given; a frame with only a function name is dropped.
        assertEquals(listOf("libc.so+0x1a2b abort+12", "libgojni.so+0x10"), t.getJSONArray("bt").toList())
        // Cutting three bytes breaks the last thread message; fields read before it survive, and
        // thr is absent.
        val cut = CrashTrace.tombstone(pb.copyOf(pb.size - 3))
        assertEquals("SIGSEGV SEGV_MAPERR", cut["sig"])
        assertEquals("null pointer dereference", cut["cause"])
        assertFalse(cut.has("thr"))
    }
}

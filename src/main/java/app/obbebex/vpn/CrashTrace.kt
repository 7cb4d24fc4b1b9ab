/*
 * Turns a native crash record encoded as protobuf and the text of a Go panic into small JSON
 * objects, masking IP addresses and host names in free text. tombstone walks top-level fields with
 * the Pb reader and keeps Ranges into the same byte array, decoding nested messages only after
 * that pass. goPanic scans the lines after the first goroutine header. Both cap frame counts and
 * lengths, and send message text through mask.
 */
package app.obbebex.vpn

import org.json.JSONArray
import org.json.JSONObject

/**
 * tombstone и Go-паника → JSON-контекст; IP-адреса и имена хостов маскируются.
 */
object CrashTrace {
    private const val FRAMES = 16
    private const val FRAME_CHARS = 96

    // ── native: tombstone_pb ──────────────────────────────────────────────
    fun tombstone(pb: ByteArray): JSONObject {
        val out = JSONObject()
        var tid = -1L
        var sig: Pb.Range? = null
        var abort = ""; var cause = ""
        val threads = ArrayList<Pb.Range>()
        // runCatching stops parsing silently on a malformed buffer; fields collected before the
        // failure are still used below.
        runCatching {
            Pb(pb).fields { f, r -> when (f) {
                6 -> tid = r.varint
                10 -> sig = r
                14 -> abort = r.string()
                // Only the first field 15 message that yields a cause is used, and only its field
                // 1.
                15 -> if (cause.isEmpty()) Pb(pb, r).fields { cf, cr -> if (cf == 1) cause = cr.string() }
                // Thread Ranges are stored and decoded later, so tid is known whatever the field
                // order.
                16 -> Pb(pb, r).fields { mf, mr -> if (mf == 2) threads.add(mr) }
            } }
        }
        sig?.let { s ->
            var name = ""; var code = ""; var hasFault = false; var fault = 0L
            runCatching { Pb(pb, s).fields { f, r -> when (f) {
                2 -> name = r.string(); 4 -> code = r.string()
                8 -> hasFault = r.varint != 0L; 9 -> fault = r.varint } } }
            if (name.isNotEmpty()) out.put("sig", ("$name $code").trim().take(48))
            // 0 gives null, e.g. 0x10 = 16 lies in 1..4095 and gives near_null, and anything else,
            // including negative longs from large varints, gives addr.
            if (hasFault) out.put("fault",
                when { fault == 0L -> "null"; fault in 1..4095 -> "near_null"; else -> "addr" })
        }
        if (abort.isNotEmpty()) out.put("abort", mask(abort).take(160))
        if (cause.isNotEmpty()) out.put("cause", mask(cause).take(120))
        for (t in threads) {
            var id = -1L; var name = ""; val frames = ArrayList<String>()
            runCatching { Pb(pb, t).fields { f, r -> when (f) {
                1 -> id = r.varint; 2 -> name = r.string()
                // Frames beyond FRAMES are not decoded; a null from frame drops the entry without
                // using a slot.
                4 -> if (frames.size < FRAMES) frame(pb, r)?.let { frames.add(it) } } } }
            // Only the thread whose id equals tid contributes thr and bt; if none matches, the
            // output has neither.
            if (id != tid) continue
            if (name.isNotEmpty()) out.put("thr", name.take(32))
            if (frames.isNotEmpty()) out.put("bt", JSONArray(frames))
            break
        }
        return out
    }

    /** BacktraceFrame → `lib+0xOFF fn+FNOFF`. */
    private fun frame(pb: ByteArray, r: Pb.Range): String? {
        var relPc = 0L; var fn = ""; var fnOff = 0L; var file = ""
        Pb(pb, r).fields { f, v -> when (f) {
            1 -> relPc = v.varint; 4 -> fn = v.string()
            5 -> fnOff = v.varint; 6 -> file = v.string() } }
        // A frame with neither file nor relative pc has no location, so it is dropped.
        if (file.isEmpty() && relPc == 0L) return null
        val lib = file.substringAfterLast('/').ifEmpty { "?" }
        val at = "$lib+0x${java.lang.Long.toHexString(relPc)}"
        // Example: file /system/lib64/libc.so, relPc 6699, fn abort, fnOff 12 gives libc.so+0x1a2b
        // abort+12.
        val named = if (fn.isEmpty()) at else "$at $fn+$fnOff"
        return named.take(FRAME_CHARS)
    }

    // ── Go: текст паники ──────────────────────────────────────────────────
    fun goPanic(text: String): JSONObject? {
        val lines = text.lineSequence().take(4000).toList()
        val msgLine = lines.indexOfFirst { it.isNotBlank() }
        if (msgLine < 0) return null
        val msg = lines[msgLine].trim()
        if (!(msg.startsWith("panic:") || msg.startsWith("fatal error:") || msg.startsWith("fatal ")))
            return null
        val frames = ArrayList<String>()
        // With no goroutine header indexOfFirst returns -1, so i is 0, the loop never runs and the
        // trace is empty.
        var i = lines.indexOfFirst { it.startsWith("goroutine ") } + 1
        while (i > 0 && i < lines.size) {
            if (lines[i].isBlank() || frames.size >= FRAMES) break
            val fn = lines[i]
            val loc = lines.getOrNull(i + 1)?.takeIf { it.startsWith("\t") }
            // A function line and its tab-indented location line are consumed together.
            i += if (loc != null) 2 else 1
            if (fn.startsWith("\t")) continue
            val created = fn.startsWith("created by ")
            val raw = fn.removePrefix("created by ").substringBefore(" in goroutine")
            val pkg = funcName(raw)
            // runtime/stdlib — шум, кроме created-by (это ссылка на наш код)
            if (!created && (pkg.startsWith("runtime.") || pkg.startsWith("internal/") ||
                    pkg == "panic")) continue
            // Example: a location line /src/app/net/dial.go:42 +0x1c becomes dial.go:42.
            val file = loc?.trim()?.substringBefore(" +0x")?.substringAfterLast('/').orEmpty()
            frames.add(("${if (created) "by " else ""}$pkg${if (file.isEmpty()) "" else " $file"}")
                .take(FRAME_CHARS))
        }
        return JSONObject().put("msg", mask(msg).take(160)).put("trace", JSONArray(frames))
    }

    /**
     * Drops the argument list and strips one fixed module prefix, giving a shorter
     * package-qualified name.
     */
    private fun funcName(line: String): String {
        val i = argsStart(line)
        return line.substring(0, i).removePrefix("github.com/example-user/example-core/")
    }

    /** индекс «( » начала списка аргументов Go-фрейма (с конца). */
    private fun argsStart(line: String): Int {
        if (!line.endsWith(")")) return line.length
        var depth = 0
        // Scanning backwards while counting parentheses makes pkg.(*T).M(0x1, 0x2) stop at the (
        // before 0x1, not inside (*T).
        for (k in line.indices.reversed()) when (line[k]) {
            ')' -> depth++
            '(' -> { depth--; if (depth == 0) return k }
        }
        // Unbalanced parentheses fall back to the whole line.
        return line.length
    }

    // ── маскировка IP-адресов и имён хостов ──
    fun mask(s: String): String = s
        .replace(IP4, "<ip>")
        .replace(IP6) { m -> if ("::" in m.value || m.value.count { it == ':' } >= 7) "<ip>" else m.value }
        .replace(NAME) { m -> if (m.groupValues[1].lowercase() in CODE_EXT) m.value else "<name>" }

    private val IP4 = Regex("""\b\d{1,3}(?:\.\d{1,3}){3}\b""")
    /**
     * mask replaces a match only if it contains :: or has at least 7 colons, so a time such as
     * 12:34:56 stays.
     */
    private val IP6 = Regex("""(?<![0-9A-Za-z:])(?:[0-9a-fA-F]{0,4}:){2,7}[0-9a-fA-F]{0,4}(?![0-9A-Za-z:])""")
    /**
     * mask keeps matches whose last label is in CODE_EXT, so main.go stays while api.host.net
     * becomes <name>.
     */
    private val NAME = Regex("""\b[A-Za-z0-9-]+(?:\.[A-Za-z0-9-]+)*\.([A-Za-z]{2,24})\b""")
    private val CODE_EXT = setOf("so", "go", "kt", "java", "cc", "cpp", "rs")

    // ── минимальный protobuf-ридер (вложенные Range — lazy) ───────────────
    private class Pb(private val b: ByteArray, private val from: Int = 0, private val to: Int = b.size) {
        // For varint fields start equals end and the value is in varint; for length-delimited
        // fields varint is 0.
        class Range(private val b: ByteArray, val start: Int, val end: Int, val varint: Long) {
            fun string() = String(b, start, end - start, Charsets.UTF_8)
        }
        private var p = from
        constructor(b: ByteArray, r: Range) : this(b, r.start, r.end)

        private fun varint(): Long {
            var v = 0L; var s = 0
            // The shift is bounded at 64 bits; a truncated or overlong varint reaches require and
            // throws.
            while (p < to && s < 64) {
                val x = b[p++].toInt() and 0xff
                v = v or ((x and 0x7f).toLong() shl s)
                if (x < 0x80) return v
                s += 7
            }
            require(false)
            return v
        }

        fun fields(each: (field: Int, r: Range) -> Unit) {
            while (p < to) {
                val key = varint()
                // The key holds the field number above three wire-type bits: key 82 gives field
                // 10, type 2.
                val field = (key ushr 3).toInt()
                when ((key and 7).toInt()) {
                    0 -> each(field, Range(b, p, p, varint()))
                    // Fixed 64-bit and 32-bit values are skipped without calling each; other
                    // unknown wire types throw.
                    1 -> { require(p + 8 <= to); p += 8 }
                    // The length is checked against the remaining bytes, and p advances past the
                    // payload before each runs.
                    2 -> { val n = varint(); require(n in 0..(to - p)); val r = Range(b, p, p + n.toInt(), 0); p += n.toInt(); each(field, r) }
                    5 -> { require(p + 4 <= to); p += 4 }
                    else -> throw IllegalArgumentException("wire type")
                }
            }
        }
    }
}

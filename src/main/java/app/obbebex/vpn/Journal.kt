package app.obbebex.vpn

import android.content.Context
import app.obbebex.BuildConfig
import app.obbebex.core.Proof
import app.obbebex.core.Status
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Black box of connectivity: records state changes (tunnel up and down, path changes,
 * network type, periodic summaries) into a capped file in no-backup storage and sends them
 * in batches to the report endpoints; sent entries are deleted from the file.
 * Nothing is recorded or sent without [consent].
 */
class Journal(
    private val auth: Pair<String, String>,
    private val file: File,
    private val allowed: () -> Boolean,
    private val operator: () -> String,
) {
    private var net = ""
    private var last: Status? = null
    private var upAtMs = 0L
    private var sumAtMs = 0L
    private var sentAtMs = 0L
    private var trimmed = 0  // entries add() has dropped over MAX so far
    private val sending = AtomicBoolean(false)

    /** Records a change of the network kind; the first known kind is taken without an event. */
    @Synchronized
    fun network(networkKey: String) {
        val kind = JournalEvents.kind(networkKey)
        // The first known kind only fills net, with no event; an event is added only when a known
        // kind changes to another.
        if (kind == net) return
        val moved = net.isNotEmpty()
        net = kind
        if (moved) add(JSONObject().put("ev", "net"))
    }

    /** Records the result of a tunnel check; a success restarts the uptime and summary clocks. */
    @Synchronized
    fun proof(p: Proof, attempt: Int, by: String = "") {
        // A success resets both clocks. It also clears last, so the next look() starts a new
        // baseline instead of diffing against the status from before the reconnect.
        if (p.ok) {
            upAtMs = System.currentTimeMillis()
            sumAtMs = upAtMs
            last = null
        }
        add(if (p.ok) JournalEvents.up(p, attempt, by) else JournalEvents.fail(p, attempt))
    }

    /** Records a failure with its error text. */
    @Synchronized
    fun problem(err: String) {
        add(JSONObject().put("ev", "fail").put("err", err))
    }

    /** Records a catalogue refresh: why, how many paths, and a shortened error if there was one. */
    @Synchronized
    fun catalogue(why: String, paths: Int, err: String) {
        val event = JSONObject().put("ev", "cat").put("why", why).put("flows", paths)
        if (err.isNotEmpty()) event.put("err", err.take(48))
        add(event)
    }

    /** Records a fresh [Status]: the changes against the previous one, and a summary
     * every [SUM_MS] with the resources [mem]. */
    @Synchronized
    fun look(s: Status, mem: JSONObject? = null) {
        if (s.paths.isEmpty()) return  // no paths, nothing to record
        val now = System.currentTimeMillis()
        last?.let { for (event in JournalEvents.changes(it, s)) add(event) }
        last = s
        if (now - sumAtMs >= SUM_MS) {
            add(JournalEvents.sum(s, now - upAtMs, mem))
            sumAtMs = now
        }
    }

    /** Connection dropped: how long it lived and why, after a last summary of [s] if it has paths. */
    @Synchronized
    fun down(why: String, s: Status?, mem: JSONObject? = null) {
        // upAtMs is cleared at the end of this method, so a second down() without a new successful
        // proof records nothing.
        if (upAtMs == 0L) return  // not up, or already reported
        val life = System.currentTimeMillis() - upAtMs
        if (s != null && s.paths.isNotEmpty()) add(JournalEvents.sum(s, life, mem))
        add(JSONObject().put("ev", "down").put("why", why).put("life", life))
        upAtMs = 0L
        last = null
    }

    /** Records system exit events, such as those from [exitsSince]. */
    @Synchronized
    fun exits(events: List<JSONObject>) {
        events.forEach(::add)
    }

    /** Records the panic event from [panicSince], if there is one. */
    @Synchronized
    fun panicked(event: JSONObject?): Unit? = event?.let { add(it) }

    @Synchronized
    fun due(): Boolean = System.currentTimeMillis() - sentAtMs >= SEND_MS

    /**
     * Sends the collected events to the report endpoints and deletes only those sent.
     * No consent - no send; only one send runs at a time.
     */
    fun send() {
        // Consent is checked before the flag, so a refused send never sets it. compareAndSet makes
        // a concurrent call return at once rather than wait.
        if (!allowed() || !sending.compareAndSet(false, true)) return
        try {
            sendAll()
        } finally {
            sending.set(false)
        }
    }

    private fun sendAll() {
        // The send time is stamped before any request, so due() waits SEND_MS even after a failed
        // send.
        synchronized(this) { sentAtMs = System.currentTimeMillis() }
        // MAX / BATCH = 3 rounds of 100, enough to drain a full file of 300 in one call.
        repeat(MAX / BATCH) {
            val (batch, trimmedAtRead) = synchronized(this) { read() to trimmed }
            // Takes the oldest entries, at most BATCH of them.
            val send = JSONArray((0 until batch.length().coerceAtMost(BATCH)).map { batch[it] })
            if (send.length() == 0) return
            val body = JSONObject()
                .put(auth.first, auth.second)
                .put("v", VERSION)
                .put("events", send)
                .toString()
            // Endpoints are tried in list order, and the first that takes the batch stops the
            // search.
            val taken = REPORT.any { url ->
                val code = try { post(url, body) } catch (e: Throwable) { -1 }
                // A 403 also counts as taken, so that batch is deleted rather than retried. A
                // thrown error counts as -1.
                code == 200 || code == 403
            }
            if (!taken) return  // no one answered: let's leave the entries for the next call
            // Delete only those that we sent: new ones could have been added during the send.
            synchronized(this) {
                val now = read()
                // Drops the sent entries that add() has not trimmed meanwhile, and keeps the rest,
                // including those added while the request ran.
                val left = (send.length() - (trimmed - trimmedAtRead)).coerceAtLeast(0)
                write(JSONArray((left until now.length()).map { now[it] }))
            }
        }
    }

    private fun add(e: JSONObject) {
        if (!allowed()) return
        // ts is in seconds.
        e.put("ts", System.currentTimeMillis() / 1000).put("net", net)
        // The operator is recorded only on a cellular network.
        if (net == "cell") {
            val op = operator()
            if (op.isNotEmpty()) e.put("op", op)
        }
        val a = read().put(e)
        // Over MAX, the oldest entries are dropped: 301 entries keep the newest 300.
        if (a.length() > MAX) trimmed += a.length() - MAX
        write(if (a.length() <= MAX) a else JSONArray((a.length() - MAX until a.length()).map { a[it] }))
    }

    /**
     * A missing or unparsable file reads as empty, and the next write replaces it.
     */
    private fun read(): JSONArray =
        try { JSONArray(file.readText()) } catch (e: Throwable) { JSONArray() }

    private fun write(a: JSONArray) {
        // A failed write is ignored, and the events in it are lost.
        try { file.writeText(a.toString()) } catch (e: Throwable) {}
    }

    private fun post(url: String, body: String): Int {
        val c = URL(url).openConnection() as HttpURLConnection
        try {
            c.requestMethod = "POST"
            c.connectTimeout = 10_000
            c.readTimeout = 10_000
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.setRequestProperty("User-Agent", "Obbebex/$VERSION")
            c.outputStream.use { it.write(body.toByteArray()) }
            return c.responseCode
        } finally {
            c.disconnect()
        }
    }

    companion object {
        const val TICK_MS = 15_000L

        private const val SUM_MS = 30 * 60_000L  // period of the periodic summary

        private const val SEND_MS = 5 * 60_000L  // minimum period between sends
        // Capacity of the event file; older entries are dropped.
        private const val MAX = 300
        private const val BATCH = 100
        private val VERSION = "${BuildConfig.VERSION_NAME}(${BuildConfig.VERSION_CODE})"
        internal val REPORT get() = System.getProperty("obbebex.report")?.split(",") ?: listOf(
            "https://mirror1.example/api/report/obbebex",
            "https://mirror2.example/api/report/obbebex",
            "https://mirror3.example/api/report/obbebex",
            "https://mirror4.example/api/report/obbebex",
            "https://mirror5.example/api/report/obbebex",
        )

        private const val PREFS = "journal"
        private const val CONSENT = "consent"
        private const val EXIT_AT = "exit_at"

        /** Journal for [source], or null if [source] is not a journaled one. */
        fun of(context: Context, source: String, operator: () -> String): Journal? {
            val auth = JournalEvents.auth(source) ?: return null
            // Each source gets its own file, keyed by the first 16 characters of auth.second. The
            // "journal-" prefix is what setConsent matches when it deletes.
            val file = File(context.noBackupFilesDir, "journal-${auth.second.take(16)}.json")
            return Journal(auth, file, allowed = { consent(context) == true }, operator)
        }

        /** The user's decision, or null if none has been made yet. */
        fun consent(context: Context): Boolean? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .let { if (it.contains(CONSENT)) it.getBoolean(CONSENT, false) else null }

        /** Stores the user's decision; turning off deletes the journal files. */
        fun setConsent(context: Context, yes: Boolean) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(CONSENT, yes).apply()
            if (!yes) {
                context.noBackupFilesDir.listFiles { f -> f.name.startsWith("journal-") }
                    ?.forEach(File::delete)
            }
        }

        /** Whether [source] is journaled. */
        fun isOrden(source: String?): Boolean = source != null && JournalEvents.auth(source) != null

        private const val TRACE_MAX = 4 shl 20
        // At most this much of the crash file is read.
        private const val PANIC_MAX = 64 shl 10

        /** Reads at most [max] bytes from [s]. */
        private fun readCapped(s: java.io.InputStream, max: Int): ByteArray {
            val out = ByteArrayOutputStream()
            val buf = ByteArray(64 shl 10)
            // Each read is limited to the remaining room, so the result never exceeds max. It
            // stops early at end of stream.
            while (out.size() < max) {
                val n = s.read(buf, 0, minOf(buf.size, max - out.size()))
                if (n < 0) break
                out.write(buf, 0, n)
            }
            return out.toByteArray()
        }

        /** File where the Go core writes the traceback of its last panic (no-backup-dir). */
        fun crashFile(context: Context): File = File(context.noBackupFilesDir, "core-crash.txt")

        /**
         * The last panic of the Go core as a `panic` event (`at` - the file's modification time),
         * or null if there is none. At most [PANIC_MAX] bytes of the file are read.
         */
        fun panicSince(context: Context): JSONObject? {
            val f = crashFile(context)
            // A missing file also has length 0, so it yields null.
            if (f.length() == 0L) return null
            // Any read error yields null instead of throwing.
            val text = runCatching { f.inputStream().use { readCapped(it, PANIC_MAX).toString(Charsets.UTF_8) } }
                .getOrNull() ?: return null
            return CrashTrace.goPanic(text)
                ?.put("ev", "panic")
                ?.put("at", f.lastModified() / 1000)
        }

        /** System exit events since [liveSince]; none are collected here. */
        fun exitsSince(context: Context, liveSince: Long): List<JSONObject> = emptyList()
    }
}

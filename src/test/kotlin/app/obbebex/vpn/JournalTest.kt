/*
 * Exercises Journal against a local HttpServer. Events recorded with problem are kept in a JSON
 * file, and send posts them to the endpoints listed in the obbebex.report property. The handler
 * records each body and path and replies with whatever status answer picks. It may also add events
 * during a send, which checks that only sent entries are removed. The consent lambda reads a
 * mutable field, so a test can switch consent between calls, and the last test goes through
 * Context and preferences stored under Instance.dir.
 */
package app.obbebex.vpn

import android.content.Context
import app.obbebex.desktop.Instance
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.createTempFile
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class JournalTest {
    /**
     * Deleted at once so the journal starts with no file; the tests check that it appears only
     * when something is written.
     */
    private val file = createTempFile("journal", ".json").toFile().apply { delete() }
    private var consent = true
    private val journal = Journal("code" to "ORDEN-ABCDE-12345", file, { consent }, { "" })
    /**
     * Port 0 lets the system pick a free port, which start reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val bodies = CopyOnWriteArrayList<JSONObject>()
    private val paths = CopyOnWriteArrayList<String>()
    /** Answers a report POST by its path; may act before answering. */
    @Volatile private var answer: (HttpExchange) -> Int = { 200 }

    @BeforeTest
    fun start() {
        server.createContext("/") { x ->
            bodies += JSONObject(x.requestBody.readBytes().decodeToString())
            paths += x.requestURI.path
            x.sendResponseHeaders(answer(x), -1)
            x.close()
        }
        server.start()
        val port = server.address.port
        // Two endpoints, /a then /b, separated by a comma.
        System.setProperty("obbebex.report", "http://127.0.0.1:$port/a,http://127.0.0.1:$port/b")
    }

    @AfterTest
    fun stop() {
        System.clearProperty("obbebex.report")
        server.stop(0)
        file.delete()
    }

    /**
     * Parses the file as a JSON array and returns each event's err in order.
     */
    private fun errs() = JSONArray(file.readText()).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("err") } }

    @Test
    fun `without consent nothing is written or sent`() {
        consent = false
        journal.problem("x")
        journal.send()
        // Without consent a problem writes no file at all.
        assertFalse(file.exists())
        consent = true
        journal.problem("x")
        consent = false
        journal.send()
        // An entry written with consent is still not sent once consent is withdrawn.
        assertTrue(bodies.isEmpty())
    }

    @Test
    fun `the file keeps the newest 300 and a send drains them in batches of 100`() {
        // Of 305 events the file keeps the last 300, x5 through x304.
        repeat(305) { journal.problem("x$it") }
        val kept = errs()
        assertEquals(300, kept.size)
        assertEquals("x5", kept.first())
        assertEquals("x304", kept.last())
        journal.send()
        // 300 entries leave as three bodies of 100, each tagged with the journal's code.
        assertEquals(listOf(100, 100, 100), bodies.map { it.getJSONArray("events").length() })
        assertEquals("ORDEN-ABCDE-12345", bodies[0].getString("code"))
        assertEquals(emptyList(), errs())
    }

    @Test
    fun `a send deletes only what it sent`() {
        journal.problem("old1")
        journal.problem("old2")
        // The first batch is taken while a new event arrives; the next batch is refused.
        answer = { if (bodies.size == 1) { journal.problem("new"); 200 } else 500 }
        journal.send()
        assertEquals(listOf("old1", "old2"), bodies[0].getJSONArray("events").map { (it as JSONObject)["err"] })
        assertEquals(listOf("new"), errs())
        // At capacity, events that arrive during the send trim sent ones first; no unsent one goes.
        file.delete(); bodies.clear()
        repeat(300) { journal.problem("old$it") }
        answer = { if (bodies.size == 1) { repeat(5) { journal.problem("new$it") }; 200 } else 500 }
        journal.send()
        // 300 old entries plus 5 arriving mid-send would pass 300, so already sent entries are
        // trimmed; once the 100 sent are gone, old100 to old299 remain with all five new ones.
        assertEquals((100 until 300).map { "old$it" } + (0 until 5).map { "new$it" }, errs())
    }

    @Test
    fun `a refused send keeps the entries, and the next endpoint may take them`() {
        journal.problem("e")
        answer = { 500 }
        journal.send()
        // After a refusal the next endpoint is tried in order.
        assertEquals(listOf("/a", "/b"), paths)
        assertEquals(listOf("e"), errs())
        // 403 counts as taken.
        answer = { if (it.requestURI.path == "/b") 403 else 500 }
        journal.send()
        assertEquals(emptyList(), errs())
    }

    @Test
    fun `of, isOrden and consent through the context`() {
        val ctx = Context()
        // Removes stored settings so consent starts out unknown, which is null.
        File(Instance.dir, "journal.properties").delete()
        assertNull(Journal.consent(ctx))
        // An unrecognised address gives no journal.
        assertNull(Journal.of(ctx, "https://other.example/hsub/ORDEN-ABCDE-12345") { "" })
        assertFalse(Journal.isOrden(null))
        assertTrue(Journal.isOrden("https://joinorden.com/hsub/ORDEN-ABCDE-12345"))
        // Preferences taken before the consent is stored must not erase it when they save a key.
        val early = ctx.getSharedPreferences("journal", Context.MODE_PRIVATE)
        Journal.setConsent(ctx, true)
        early.edit().putLong("exit_at", 1).apply()
        assertEquals(true, Journal.consent(ctx))
        assertNotNull(Journal.of(ctx, "https://joinorden.com/hsub/ORDEN-ABCDE-12345") { "" }).problem("p")
        // The file name takes the first 16 characters of the code.
        val written = File(Instance.dir, "journal-ORDEN-ABCDE-1234.json")
        val other = File(Instance.dir, "other.json").apply { writeText("{}") }
        assertTrue(written.exists())
        Journal.setConsent(ctx, false)
        assertEquals(false, Journal.consent(ctx))
        // Withdrawing consent deletes the journal file but leaves other files in the directory.
        assertFalse(written.exists())
        assertTrue(other.exists())
        other.delete()
    }
}

/*
 * Runs importSheetCheck against a stubbed Service.backend that records each address it is asked to
 * fetch and answers with JSON built from a chosen error. check waits for the returned job inside
 * runBlocking, requires the checking flag to be cleared afterwards and returns what landed in the
 * result state. Saves reach the saved list through the callback. Before each test the obbebex.doh
 * property points at a loopback address. Afterwards the original backend is put back and the
 * property is cleared.
 */
package app.obbebex.ui

import androidx.compose.runtime.mutableStateOf
import app.obbebex.core.Fetched
import app.obbebex.desktop.Backend
import app.obbebex.desktop.Service
import app.obbebex.desktop.TheActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class ImportSheetTest {
    private val asked = mutableListOf<String>()
    private val saved = mutableListOf<Pair<String, Fetched>>()
    /**
     * Captured at construction so restore can put the real backend back after each test.
     */
    private val before = Service.backend

    // The service answers each address by [answer]: ok with 3 servers for "", else that error.
    private fun serve(answer: (String) -> String) {
        Service.backend = object : Backend {
            override fun call(request: JSONObject): JSONObject {
                val input = request.getString("input").also { asked += it }
                val error = answer(input)
                // ok is true exactly when the answer is empty; the path count and title never
                // change.
                return JSONObject().put("ok", error.isEmpty()).put("paths", 3).put("title", "Home").put("error", error)
            }
        }
    }

    private fun check(typed: String, autoSave: Boolean): Fetched? {
        val result = mutableStateOf<Fetched?>(null)
        val checking = mutableStateOf(false)
        runBlocking {
            // Joining the job makes sure the assertions below see the finished result.
            importSheetCheck(this, checking, TheActivity, typed, result, autoSave, typed, mutableStateOf(typed)) { s, f ->
                saved += s to f
            }.join()
        }
        assertFalse(checking.value)
        return result.value
    }

    @BeforeEach fun noDoors() { System.setProperty("obbebex.doh", "http://127.0.0.1:9/dns-query") }

    @AfterEach fun restore() { Service.backend = before; System.clearProperty("obbebex.doh") }

    @Test
    fun `a typed access code is fetched as its link and saved by itself only when asked`() {
        serve { "" }
        // Cyrillic А, В, С, Е, К and a long dash, as a code is often retyped.
        val r = check("orden\u2013АВСЕК 12345", autoSave = false)!!
        // Only one address is asked: the code normalised to Latin upper case with plain hyphens,
        // appended to the hsub path.
        assertEquals(listOf("https://door.example/api/hsub/ORDEN-ABCEK-12345"), asked)
        assertEquals("https://door.example/api/hsub/ORDEN-ABCEK-12345", r.source)
        // With autoSave false a successful check is not saved.
        assertEquals(emptyList(), saved)

        check("ORDEN-ABCEK-12345", autoSave = true)
        // The saved pair holds the link and a Fetched equal to the earlier result.
        assertEquals(listOf("https://door.example/api/hsub/ORDEN-ABCEK-12345" to r), saved)
    }

    @Test
    fun `a failed walk shows the first telling reason and saves nothing`() {
        serve { url ->
            when {
                url.startsWith("https://door.example") -> "dial tcp: connection refused"
                url.startsWith("https://spare.example") -> "no supported paths"
                else -> "HTTP 502: bad gateway"
            }
        }
        val r = check("ORDEN-ABCEK-12345", autoSave = true)!!
        // Five addresses are tried. The door host refuses the connection and the spare host
        // answers "no supported paths", and that second reason is reported because it sorts as
        // NO_PATHS rather than as a connection failure.
        assertEquals(5, asked.size)
        assertFalse(r.ok)
        assertEquals("no supported paths", r.error)
        assertEquals(CatalogueProblem.NO_PATHS, catalogueProblem(r.error))
        assertEquals(emptyList(), saved)
    }

}

/*
 * Checks Service, which turns the service's JSON replies into program types and fails softly when
 * the service cannot be reached. The Fake backend logs every request and answers by op from a
 * fixed map. It throws IOException for any op it has no answer for, so one test can play a working
 * service and another a vanished one. Each test installs its own Fake, and the backend that was
 * there before is restored afterwards.
 */
package app.obbebex.desktop

import app.obbebex.core.Proof
import app.obbebex.vpn.TunnelState
import org.json.JSONObject
import java.io.IOException
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ServiceTest {
    /**
     * Captured when the test instance is made, so restore can put it back after serve swaps in a
     * Fake.
     */
    private val before = Service.backend

    /** The service: records each request and answers by op; an op with no answer fails. */
    private class Fake(val answers: Map<String, String>) : Backend {
        val asked = mutableListOf<JSONObject>()
        override fun call(request: JSONObject): JSONObject {
            asked += request
            // An op missing from the map throws IOException with the message "pipe closed".
            return JSONObject(answers[request.getString("op")] ?: throw IOException("pipe closed"))
        }
    }

    private fun serve(vararg answers: Pair<String, String>) = Fake(mapOf(*answers)).also { Service.backend = it }

    @AfterTest
    fun restore() { Service.backend = before }

    @Test
    fun `parseState maps each state, unknown reason to TUNNEL, anything else to Off`() {
        fun state(json: String) = Service.parseState(JSONObject(json))
        assertEquals(
            TunnelState.On(Proof(true, 5, 2, 9, "p", "r", ""), 100, true),
            state("""{"state":"on","since_ms":100,"from_saved":true,
                "proof":{"ok":true,"ms":5,"first_byte_ms":2,"bytes":9,"path":"p","rail":"r"}}"""),
        )
        // A bare on gives an all-empty failed proof, a since time of 0 and from_saved false.
        assertEquals(TunnelState.On(Proof(false, 0, 0, 0, "", "", ""), 0, false), state("""{"state":"on"}"""))
        assertEquals(TunnelState.Proving(3, "timeout"), state("""{"state":"proving","attempt":3,"error":"timeout"}"""))
        assertEquals(TunnelState.Loading, state("""{"state":"loading"}"""))
        assertEquals(TunnelState.Failed(TunnelState.Reason.CATALOGUE, "d"), state("""{"state":"failed","reason":"CATALOGUE","detail":"d"}"""))
        // An unknown reason falls back to TUNNEL with no detail. An unknown state gives Off.
        assertEquals(TunnelState.Failed(TunnelState.Reason.TUNNEL), state("""{"state":"failed","reason":"bogus"}"""))
        assertEquals(TunnelState.Off, state("""{"state":"dreaming"}"""))
    }

    @Test
    fun `a service that cannot be reached reads as failure, not as a crash`() {
        serve()
        // With every call failing, the state reads as a permission failure.
        assertEquals(TunnelState.Failed(TunnelState.Reason.PERMISSION), Service.state())
        val imported = JSONObject(Service.importCatalogue("x"))
        assertEquals(false, imported.getBoolean("ok"))
        // The import error is the exception's message with "service: " in front.
        assertEquals("service: pipe closed", imported.getString("error"))
        assertFalse(Service.save("x"))
        assertEquals(Saved.NONE, Service.saved())
        // text falls back to the given default when the call fails.
        assertEquals("fallback", Service.text("status", "fallback"))
    }

    @Test
    fun `commands carry their fields and return the service's answer`() {
        val s = serve("save" to """{"ok":true}""", "direct" to """{"ok":false}""", "connect" to "{}",
            "disconnect" to "{}", "version" to """{"text":"1.2"}""", "progress" to "{}", "import" to """{"ok":true,"paths":2}""")
        assertTrue(Service.save("https://a.example/c"))
        assertFalse(Service.setDirect("a.example"))
        Service.connect()
        Service.disconnect()
        assertEquals("1.2", Service.version())
        // The answer has no text field, so the fallback is returned here too.
        assertEquals("none", Service.text("progress", "none"))
        assertEquals(2, JSONObject(Service.importCatalogue("text")).getInt("paths"))
        assertEquals(
            listOf("save", "direct", "connect", "disconnect", "version", "progress", "import"),
            s.asked.map { it.getString("op") },
        )
        // save sends the link in source, while direct and import send theirs in input.
        assertEquals("https://a.example/c", s.asked[0].getString("source"))
        assertEquals("a.example", s.asked[1].getString("input"))
        assertEquals("text", s.asked[6].getString("input"))
    }

    @Test
    fun `saved maps the prefs, an empty source to null and the provider through Provider parse`() {
        serve("prefs" to """{"source":"","title":"Home","paths":4,"updatedMs":9,"autostart":true,
            "direct":"a.example","provider":"{\"title\":\"Net\",\"upload\":1,\"download\":2}"}""")
        val saved = Service.saved()
        // An empty source reads as null.
        assertNull(saved.source)
        assertEquals(listOf("Home", 4, 9L, true, "a.example"),
            listOf(saved.title, saved.paths, saved.updatedMs, saved.autostart, saved.direct))
        // The provider arrives as JSON inside a string. An upload of 1 plus a download of 2 gives
        // used 3.
        assertEquals("Net" to 3L, saved.provider?.let { it.title to it.used })
        serve("prefs" to """{"source":"s","provider":""}""")
        // An empty provider string gives null.
        assertNull(Service.saved().provider)
    }
}

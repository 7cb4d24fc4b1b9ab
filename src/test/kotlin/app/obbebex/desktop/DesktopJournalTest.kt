/*
 * Checks what DesktopJournal writes as the tunnel state changes: one event per change, stored in a
 * JSON array file. Repeats and permission failures are skipped, and the cause of each down is
 * recorded. Setup routes sends to a counter, grants consent, sets the source and resets the state
 * to Off, then clears the file and the counter, so each test starts with an empty journal.
 * Teardown puts the service backend back.
 */
package app.obbebex.desktop

import app.obbebex.core.Proof
import app.obbebex.vpn.TunnelState
import app.obbebex.vpn.TunnelState.Reason
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

class DesktopJournalTest {
    private val file = File(Instance.dir, "journal-ORDEN-ABCDE-1234.json")
    private val backend = Service.backend
    private var sent = 0
    /**
     * The proof carries the current time, so the journal takes it as a fresh connection rather
     * than one already running.
     */
    private val up = TunnelState.On(Proof(true, 120, 40, 1000, "p1", "vless", ""), System.currentTimeMillis(), false)

    @BeforeTest
    fun start() {
        DesktopJournal.sender = { sent++ }
        DesktopJournal.setConsent(true)
        DesktopJournal.source("https://joinorden.com/hsub/ORDEN-ABCDE-12345")
        DesktopJournal.stateForTest(TunnelState.Off)
        file.delete()
        sent = 0
    }

    @AfterTest
    fun stop() {
        DesktopJournal.stateForTest(TunnelState.Off)
        Service.backend = backend
        file.delete()
    }

    private fun events(): List<JSONObject> = JSONArray(file.readText()).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun feed(vararg states: TunnelState) = states.forEach(DesktopJournal::stateForTest)

    @Test
    fun `a failed attempt is written once, then up, a permission blip skipped, and a user stop`() {
        feed(TunnelState.Proving(1), TunnelState.Proving(2, "err"), TunnelState.Proving(2, "err"), up,
            TunnelState.Failed(Reason.PERMISSION))
        // Marks the coming Off as the user's doing, so down records why as user.
        DesktopJournal.stopping()
        feed(TunnelState.Off)
        val e = events()
        assertEquals(listOf("fail", "up", "down"), e.map { it.getString("ev") })
        assertEquals(listOf("err", 1), listOf(e[0]["err"], e[0]["try"]))
        assertEquals(2, e[1]["try"])
        assertEquals("user", e[2]["why"])
        // Each of the three events reached the sender.
        assertEquals(3, sent)
    }

    @Test
    fun `an old tunnel is seen, its failure goes down with the reason and the same failure is written once`() {
        // A sinceMs of 1000 is long past, so up records why as seen. The first tunnel failure
        // writes a down and then a fail with the reason and detail joined. The repeat is skipped,
        // and after Loading the same failure counts as new.
        feed(up.copy(sinceMs = 1000), TunnelState.Failed(Reason.TUNNEL, "x"), TunnelState.Failed(Reason.TUNNEL, "x"),
            TunnelState.Loading, TunnelState.Failed(Reason.TUNNEL, "x"))
        val e = events()
        assertEquals(listOf("up", "down", "fail", "fail"), e.map { it.getString("ev") })
        assertEquals("seen", e[0]["why"])
        assertEquals("tunnel", e[1]["why"])
        assertEquals("tunnel x", e[2]["err"])
    }

    @Test
    fun `ticks while on record status changes, and the last snapshot goes down with the tunnel`() {
        var tripped = ""
        Service.backend = object : Backend {
            override fun call(request: JSONObject): JSONObject {
                val status = JSONObject().put("leader", "p1")
                    .put("paths", JSONArray().put(JSONObject().put("id", "p1").put("leader", true).put("tripped", tripped)))
                return if (request.getString("op") == "status") JSONObject().put("text", status.toString()) else JSONObject()
            }
        }
        feed(up)
        // The first tick, with nothing tripped, writes nothing. The second one records a trip with
        // its signal.
        DesktopJournal.tickForTest()
        tripped = "rst"
        DesktopJournal.tickForTest()
        // With no stopping() call, the Off is put down to the service, after a sum event that
        // holds the last snapshot.
        feed(TunnelState.Off)
        val e = events()
        assertEquals(listOf("up", "trip", "sum", "down"), e.map { it.getString("ev") })
        assertEquals("rst", e[1]["sig"])
        assertEquals("service", e[3]["why"])
    }
}

/*
 * Checks JournalEvents, which builds the journal's event records. auth pulls an access code or
 * token out of an address. changes compares two Status snapshots. sum condenses a status into
 * per-path rows and drop counters, while fail and exit describe a failed proof and how a run
 * ended. Results are JSONObjects and are compared through toMap, toString or single keys.
 */
package app.obbebex.vpn

import app.obbebex.core.PathState
import app.obbebex.core.Proof
import app.obbebex.core.Status
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class JournalEventsTest {
    private fun path(id: String, tripped: String = "", leader: Boolean = false, served: Int = 0, down: Long = 0,
                     vol: Map<String, List<Int>> = emptyMap()) =
        PathState(id, "vless", "s", leader, 0.0, 0, 0, tripped, 0, served, 0, downBytes = down, vol = vol)

    private fun status(leader: String, vararg paths: PathState, drops: Map<String, Long> = emptyMap()) =
        Status(leader, 0, paths.toList(), emptyList(), drops = drops)

    @Test
    fun `auth takes a code or a token from a journaled address only`() {
        // Surrounding spaces, a query and lower case do not matter; codes come back upper-cased
        // and tokens lower-cased.
        assertEquals("code" to "ORDEN-ABCDE-12345", JournalEvents.auth(" https://joinorden.com/hsub/orden-abcde-12345?x"))
        assertEquals("token" to "0123456789abcdef0123456789abcdef",
            JournalEvents.auth("https://www.myorden.ru/api/sub/0123456789ABCDEF0123456789ABCDEF/"))
        // The same path on an unrecognised host gives null, as does a code of the wrong shape.
        assertNull(JournalEvents.auth("https://other.example/hsub/ORDEN-ABCDE-12345"))
        assertNull(JournalEvents.auth("https://joinorden.com/hsub/short"))
    }

    @Test
    fun `changes report a new trip once and a lead change with the old leader's trip`() {
        val before = status("p1", path("p1"), path("p2", tripped = "rst"))
        // p2 was already tripped, so only p1's and p3's new trips are reported, before the lead
        // change, which carries the trip of p1, the old leader.
        val now = status("p2", path("p1", tripped = "stall"), path("p2", tripped = "rst"), path("p3", tripped = "dns"))
        assertEquals(
            listOf(mapOf("ev" to "trip", "path" to "p1", "rail" to "vless", "sig" to "stall"),
                mapOf("ev" to "trip", "path" to "p3", "rail" to "vless", "sig" to "dns"),
                mapOf("ev" to "lead", "from" to "p1", "to" to "p2", "sig" to "stall")),
            JournalEvents.changes(before, now).map { it.toMap() },
        )
        // Comparing a snapshot with itself reports nothing.
        assertEquals(emptyList(), JournalEvents.changes(now, now))
    }

    @Test
    fun `sum puts the leader first, cuts at SUM_PATHS and drops idle paths and zero counters`() {
        // Served counts run from 1 upward, so the busiest is b(SUM_PATHS + 3); expecting b35
        // second means the cut of SUM_PATHS, 32 here, drops some busy paths.
        val busy = (1..JournalEvents.SUM_PATHS + 3).map { path("b$it", served = it) }
        val s = status("lead", *busy.toTypedArray(), path("idle"), path("lead", leader = true),
            drops = mapOf("dns" to 2, "udp" to 0))
        val sum = JournalEvents.sum(s, 1000)
        val rows = sum.getJSONArray("paths")
        val ids = (0 until rows.length()).map { rows.getJSONObject(it).getString("id") }
        assertEquals(JournalEvents.SUM_PATHS, ids.size)
        assertEquals(listOf("lead", "b35", "b34"), ids.take(3))
        assertFalse("idle" in ids)
        // The zero udp counter is left out.
        assertEquals("""{"dns":2}""", sum.getJSONObject("drop").toString())
        assertFalse(sum.has("srv"))
        // Downloaded bytes alone keep a path in the sum; the all-zero flow_reset pair is dropped,
        // and conn_dead appears under the short key cd.
        val dl = JournalEvents.sum(status("", path("dl", down = 5, vol = mapOf("flow_reset" to listOf(0, 0), "conn_dead" to listOf(1, 0)))), 1)
        assertEquals("""{"cd":[1,0]}""", dl.getJSONArray("paths").getJSONObject(0).getJSONObject("vol").toString())
    }

    @Test
    fun `fail strips the request prefix and exit names the reason`() {
        // Everything up to the request URL's closing quote and colon is stripped.
        val fail = JournalEvents.fail(Proof(false, 7, 0, 0, "", "", "Get \"https://x.example/p\": dial tcp: timeout"), 2)
        assertEquals("dial tcp: timeout", fail.getString("err"))
        assertEquals(2, fail.getInt("try"))
        // Code 4 reads as crash, a null description becomes empty, 90_500 is reported as 90, and
        // the booleans become 1 and 0.
        val crash = JournalEvents.exit(4, null, 100, 1, 2, 90_500, live = true, bat = false)
        assertEquals(listOf("crash", "", 90L, 1, 0), listOf(crash["why"], crash["desc"], crash["at"], crash["live"], crash["bat"]))
        // A code with no name is written as r followed by the number.
        assertEquals("r17", JournalEvents.exit(17, "x", 0, 0, 0, 0)["why"])
    }
}

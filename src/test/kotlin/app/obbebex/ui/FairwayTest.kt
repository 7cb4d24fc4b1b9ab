/*
 * Drives Fairway, the animated view over the fairway model, with feed calls that pass Status
 * snapshots and step calls at nanosecond clocks. step reports whether anything still moves, so the
 * tests judge settling by the last step of a run. Lanes fade in or out in roughly 400 to 450 ms.
 * Ships launch spaced by their receipts' timestamps and retire after a crossing time set by their
 * kind. At most 40 ships exist at once.
 */
package app.obbebex.ui

import app.obbebex.core.PathState
import app.obbebex.core.Receipt
import app.obbebex.core.Status
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class FairwayTest {
    /**
     * One millisecond in nanoseconds; t0 is 10 s in nanoseconds, the clock every test starts from.
     */
    private val ms = 1_000_000L
    private val t0 = 10_000_000_000L

    // No bytes move, so no dots: only lanes and ships keep the fairway moving.
    private fun status(vararg ids: String, recent: List<Receipt> = emptyList()) = Status(
        "", 0,
        ids.map { PathState(it, if (it.startsWith("c")) FairwayModel.HOSTED else "reality", it, it == "lead", 0.0, 0, 0, "", 0, 0, 0) },
        recent,
    )

    /** Steps every 50 ms from [from] to [to]; returns whether the last step still moved. */
    private fun Fairway.run(from: Long, to: Long): Boolean {
        var moving = true
        var t = from
        // Each step advances 50 ms; moving keeps only the result of the last step.
        while (t <= to) { moving = step(t); t += 50 * ms }
        return moving
    }

    @Test
    fun `lanes fade in, and out when they leave the status`() {
        val f = Fairway()
        f.feed(status("lead", "a", "c1"), nowNs = t0)
        assertEquals(1, f.cables)
        assertEquals(0, f.hidden)
        assertTrue(f.run(t0, t0 + 400 * ms), "still fading in")
        // The fade in has ended somewhere between 400 and 450 ms after the feed.
        assertFalse(f.run(t0 + 450 * ms, t0 + 800 * ms), "settled")

        f.feed(status("lead"), nowNs = t0 + 900 * ms)
        assertEquals(0, f.cables)
        assertTrue(f.run(t0 + 900 * ms, t0 + 1_300 * ms), "still fading out")
        assertFalse(f.run(t0 + 1_350 * ms, t0 + 1_700 * ms), "gone")
    }

    @Test
    fun `ships launch on their beat and retire after their kind's crossing`() {
        val f = Fairway()
        // The first feed is history, so this receipt launches no ship.
        f.feed(status("lead", recent = listOf(Receipt("lead", 1, 10, 5, "", "", false))), nowNs = t0)
        f.run(t0, t0 + 1_000 * ms)
        assertEquals(0, f.ships.size, "history sails no ships")

        val blocked = Receipt("lead", 1_000, 0, -1, "reset", "", false)
        val later = Receipt("lead", 1_500, 0, -1, "reset", "", false)
        val start = t0 + 2_000 * ms
        // The two receipts are 1000 and 1500 ms apart in their own timestamps, so the second ship
        // launches 500 ms after the first.
        f.feed(status("lead", recent = listOf(blocked, later)), nowNs = start)
        f.step(start)
        assertEquals(1, f.ships.size, "the later one waits its 500 ms")
        f.step(start + 500 * ms)
        assertEquals(2, f.ships.size)
        // At 1450 ms the first ship has passed its 1.4 s crossing; the second, launched at 500 ms,
        // lasts until 1900 ms.
        f.step(start + 1_450 * ms)
        assertEquals(1, f.ships.size, "a blocked voyage lasts 1.4 s")
        assertFalse(f.run(start + 1_950 * ms, start + 2_000 * ms))
        assertEquals(0, f.ships.size)
    }

    @Test
    fun `at most 40 ships are at sea, the rest are dropped`() {
        val f = Fairway()
        f.feed(status("lead"), nowNs = t0)
        // 45 receipts differ only in bytes and share one timestamp, so all are new and launch on
        // the same step.
        val burst = (1..45L).map { Receipt("lead", 1_000, it, 5, "", "", false) }
        f.feed(status("lead", recent = burst), nowNs = t0 + 100 * ms)
        f.step(t0 + 100 * ms)
        assertEquals(40, f.ships.size)
        // Ships beyond 40 are dropped, not queued, so a later step adds none.
        f.step(t0 + 200 * ms)
        assertEquals(40, f.ships.size)
    }
}

/*
 * Checks three screen rules: Receipt.ending, which maps a receipt's signature and end text to an
 * Ending; Status.ranked, the display order of paths; and Curve, whose at(t) gives points along a
 * lane and port(t) a unit normal toward its left side.
 */
package app.obbebex.ui

import app.obbebex.core.PathState
import app.obbebex.core.Receipt
import app.obbebex.core.Status
import androidx.compose.ui.geometry.Offset
import kotlin.math.abs
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ScreenRulesTest {
    @Test
    fun `a receipt ends by its signature, else by whether a byte came`() {
        // Builds a receipt that varies only sig, firstByteMs and end.
        fun ending(sig: String, firstByteMs: Long = 5, end: String = "") = Receipt("p", 0, 0, firstByteMs, sig, end, false).ending()
        assertEquals(Ending.DELIVERED, ending(""))
        // With no signature, firstByteMs -1 chooses CLOSED over DELIVERED.
        assertEquals(Ending.CLOSED, ending("", firstByteMs = -1))
        assertEquals(Ending.HANDSHAKE, ending("handshake"))
        assertEquals(Ending.RESET, ending("reset"))
        assertEquals(Ending.SILENCE, ending("blackhole"))
        // The end text "timeout" outranks the stall signature.
        assertEquals(Ending.TIMEOUT, ending("stall", end = "timeout"))
        assertEquals(Ending.STALL, ending("stall"))
    }

    @Test
    fun `paths rank leaders first, then those with receipts, then by delivery mean`() {
        fun path(id: String, leader: Boolean = false, receipts: Int = 0, mean: Double = 0.0) =
            PathState(id, "reality", id, leader, mean, receipts, 0, "", 0, 0, 0)
        val status = Status(
            "", 0,
            listOf(path("fast", mean = 9.0), path("known", receipts = 2, mean = 1.0), path("lead", leader = true),
                path("known2", receipts = 1, mean = 3.0)),
            emptyList(),
        )
        // The leader comes first, then known2 (mean 3) before known (mean 1); fast has the highest
        // mean but no receipts, so it comes last.
        assertEquals(listOf("lead", "known2", "known", "fast"), status.ranked().map { it.id })
    }

    @Test
    fun `a curve runs end to end, its normal a unit quarter turn from the way it goes`() {
        // The curve runs from (10, 100) to (310, 20).
        val c = Curve(10f, 100f, 310f, 20f)
        assertEquals(Offset(10f, 100f), c.at(0f))
        assertEquals(Offset(310f, 20f), c.at(1f))
        // Flat at both ends, so the normal there points straight up (port side of a rightward lane).
        for (t in listOf(0f, 1f)) assertTrue((c.port(t) - Offset(0f, -1f)).getDistance() < 1e-6f, "normal at $t")
        for (t in listOf(.2f, .5f, .8f)) {
            val n = c.port(t)
            val way = c.at(t + .001f) - c.at(t - .001f)
            assertTrue(abs(n.getDistance() - 1f) < 1e-4f)
            // The dot product of normal and direction, divided by the direction's length, stays
            // near zero only when they are perpendicular; the direction is a central difference
            // over plus and minus 0.001.
            assertTrue(abs(n.x * way.x + n.y * way.y) / way.getDistance() < 1e-3f, "normal at $t")
        }
    }
}

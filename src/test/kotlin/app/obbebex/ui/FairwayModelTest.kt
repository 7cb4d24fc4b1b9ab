/*
 * Checks FairwayModel, which turns successive Status snapshots into three things: voyages for
 * receipts seen for the first time, an ordered list of visible lanes with a count of hidden paths,
 * and per-path download rates taken from byte counters. Each test drives one model through update
 * calls with rising millisecond clocks. What the model carries between calls, such as receipts
 * already seen and the previous byte sample, is what the assertions really test. The helpers fill
 * only the PathState and Receipt fields a test varies and leave the rest at zero or empty.
 */
package app.obbebex.ui

import app.obbebex.core.PathState
import app.obbebex.core.Receipt
import app.obbebex.core.Status
import kotlin.math.exp
import kotlin.test.Test
import kotlin.test.assertEquals

class FairwayModelTest {
    /**
     * Builds a path whose server equals its id; only rail, leader flag, trip signature, receipt
     * count, delivery mean and downloaded bytes vary.
     */
    private fun path(id: String, rail: String = "reality", leader: Boolean = false, tripped: String = "",
                     receipts: Int = 0, mean: Double = 0.0, down: Long = 0) =
        PathState(id, rail, id, leader, mean, receipts, 0, tripped, 0, 0, 0, downBytes = down)

    private fun status(paths: List<PathState>, recent: List<Receipt> = emptyList()) = Status("", 0, paths, recent)

    /**
     * A receipt with a non-empty sig is expected to sail as BLOCKED and one with explore as
     * SURVEY; zero bytes with firstByteMs -1 sails nothing.
     */
    private fun got(path: String, atMs: Long, down: Long = 100, sig: String = "", explore: Boolean = false, firstByteMs: Long = 5) =
        Receipt(path, atMs, down, firstByteMs, sig, "", explore)

    @Test
    fun `the first batch is history, later receipts sail once each by kind`() {
        val m = FairwayModel()
        val paths = listOf(path("a", leader = true))
        val old = got("a", 1_000)
        // The first update sees only history, so even this receipt sails nothing; it just seeds
        // what the model counts as seen.
        assertEquals(emptyList(), m.update(status(paths, listOf(old)), 10))

        val delivered = got("a", 2_000)
        val survey = got("a", 2_000, down = 7, explore = true)
        val blocked = got("a", 3_000, sig = "reset")
        val closed = got("a", 3_000, down = 0, firstByteMs = -1)
        // Receipts arrive out of time order, but voyages come back ordered by atMs, 2000 before
        // 3000; the closed receipt, with no first byte and zero bytes, yields none.
        val voyages = m.update(status(paths, listOf(old, blocked, delivered, survey, closed)), 20)
        assertEquals(
            listOf(
                Voyage("a", VoyageKind.DELIVERED, 100, 2_000),
                Voyage("a", VoyageKind.SURVEY, 7, 2_000),
                Voyage("a", VoyageKind.BLOCKED, 100, 3_000),
            ),
            voyages,
        )
        // Every receipt here is already seen, so nothing sails twice.
        assertEquals(emptyList(), m.update(status(paths, listOf(old, blocked, delivered, survey, closed)), 30))
        // A newcomer on the newest timestamp is still news, once.
        val late = got("a", 3_000, down = 9)
        // Receipts that drop out of the list do not return; only late, sharing blocked's 3000 ms
        // timestamp, is new.
        assertEquals(listOf(Voyage("a", VoyageKind.DELIVERED, 9, 3_000)), m.update(status(paths, listOf(blocked, closed, late)), 40))
        assertEquals(emptyList(), m.update(status(paths, listOf(blocked, closed, late)), 50))
    }

    @Test
    fun `lanes are benched first, the leader amid the reserve, cables last, the rest hidden`() {
        val m = FairwayModel()
        val paths = listOf(
            path("b1", tripped = "reset"), path("b2", tripped = "reset"), path("b3", tripped = "reset"),
            path("s1", mean = 5.0), path("s2", mean = 4.0), path("s3", mean = 3.0), path("s4", mean = 2.0),
            path("s5", mean = 1.0), path("quiet", mean = 0.5),
            path("lead", leader = true),
            path("c1", rail = FairwayModel.HOSTED), path("c2", rail = FairwayModel.HOSTED), path("c3", rail = FairwayModel.HOSTED),
        )
        // Of 13 paths, the nine expected lanes are 2 blocked, 4 standby with the leader placed
        // after the second, and 2 cables; b3, s5, quiet and c3 stay hidden.
        m.update(status(paths), 1_000)
        assertEquals(
            listOf("b1", "b2", "s1", "s2", "lead", "s3", "s4", "c1", "c2"),
            m.lanes.map { it.id },
        )
        assertEquals(
            listOf(LaneKind.BLOCKED, LaneKind.BLOCKED, LaneKind.STANDBY, LaneKind.STANDBY, LaneKind.LEADER,
                LaneKind.STANDBY, LaneKind.STANDBY, LaneKind.CABLE, LaneKind.CABLE),
            m.lanes.map { it.kind },
        )
        // 13 paths less 9 lanes leaves 4 hidden.
        assertEquals(paths.size - 9, m.hidden)

        // Traffic outranks the delivery mean: the quiet path with bytes flowing takes a reserve place.
        m.update(status(paths.map { if (it.id == "quiet") it.copy(downBytes = 50_000) else it }), 2_000)
        assertEquals(listOf("s1", "s2", "s3", "quiet"), m.lanes.filter { it.kind == LaneKind.STANDBY }.map { it.id })
    }

    @Test
    fun `rates come from byte deltas, hold while fresh then fade, a counter that falls restarts at zero`() {
        val m = FairwayModel()
        m.update(status(listOf(path("a", down = 0))), 1_000)
        m.update(status(listOf(path("a", down = 50_000))), 3_000)
        // 50000 bytes over 3000 - 1000 = 2000 ms is 25000 bytes per second.
        assertEquals(25_000.0, m.down("a", 3_000))
        assertEquals(25_000.0, m.down("a", 3_000 + FairwayModel.QUIET_MS))
        // Past QUIET_MS the rate decays as exp of minus the extra seconds, so 2000 ms beyond gives
        // a factor of exp(-2).
        assertEquals(25_000.0 * exp(-2.0), m.down("a", 3_000 + FairwayModel.QUIET_MS + 2_000), 1e-6)
        assertEquals(25_000.0, m.downTotal(3_000))

        // A sample with no newer clock leaves the rate as it was.
        m.update(status(listOf(path("a", down = 90_000))), 3_000)
        assertEquals(25_000.0, m.down("a", 3_000))
        // The counter falls from 90000 to 10, which is read as a restart, so the rate is 0 rather
        // than negative.
        m.update(status(listOf(path("a", down = 10))), 4_000)
        assertEquals(0.0, m.down("a", 4_000))
        // A path that leaves takes its rate with it.
        m.update(status(emptyList()), 5_000)
        assertEquals(0.0, m.downTotal(5_000))
    }
}

package app.obbebex.ui

import app.obbebex.core.PathState
import app.obbebex.core.Receipt
import app.obbebex.core.Status
import kotlin.math.exp
import kotlin.math.log2
import kotlin.math.min

// Chooses which paths are shown as lanes and tracks per-path byte rates
// and newly finished transfers.
class FairwayModel(
    private val standby: Int = 4,
    private val blocked: Int = 2,
    private val cables: Int = 2,
) {
    var lanes: List<Lane> = emptyList()
        private set
    var hidden = 0
        private set

    // Last byte totals per path plus their fading rates, used to pulse
    // the route while data flows.
    private val counts = HashMap<String, Count>()
    private var updatedMs = 0L
    private var started = false
    // Newest receipt timestamp seen, plus the receipts already seen at that
    // timestamp, so receipts sharing a timestamp are each reported once.
    private var seenMs = Long.MIN_VALUE
    private var seenAtEdge: Set<Receipt> = emptySet()

    // Byte totals at the last sample and the rates derived from it.
    private class Count(
        val down: Long,
        val up: Long,
        val atMs: Long,
        val downRate: Double,
        val upRate: Double,
    )

    fun down(id: String, nowMs: Long): Double = fade(counts[id]?.downRate ?: 0.0, nowMs)

    fun up(id: String, nowMs: Long): Double = fade(counts[id]?.upRate ?: 0.0, nowMs)

    fun downTotal(nowMs: Long): Double = counts.values.sumOf { fade(it.downRate, nowMs) }

    fun upTotal(nowMs: Long): Double = counts.values.sumOf { fade(it.upRate, nowMs) }

    private fun fade(rate: Double, nowMs: Long): Double {
        // Decay is measured from the last update of any path, not per path. For example, 5_000 ms
        // after an update gives quiet = 2_000, so the rate is scaled by e^-2, about 0.135.
        val quiet = nowMs - updatedMs - QUIET_MS
        return if (quiet <= 0) rate else rate * exp(-quiet / 1_000.0)
    }

    fun update(status: Status, nowMs: Long): List<Voyage> {
        // Drop paths that left, then refresh each path's baseline and
        // rate against how far the clock advanced (handles gaps).
        counts.keys.retainAll(status.paths.map { it.id }.toHashSet())
        for (p in status.paths) {
            val prev = counts[p.id]
            // Frames with no newer clock are skipped so an unchanged
            // sample does not erase a real rate.
            if (prev != null && nowMs <= prev.atMs) continue
            // A total that went down, such as after a counter reset, restarts the baseline with
            // zero rates instead of reporting a negative rate.
            counts[p.id] = if (prev != null && p.downBytes >= prev.down && p.upBytes >= prev.up) {
                // Rates are bytes per second. For example, 50_000 more bytes over 2_000 ms gives
                // 25_000.
                val dt = (nowMs - prev.atMs) / 1_000.0
                Count(p.downBytes, p.upBytes, nowMs,
                    (p.downBytes - prev.down) / dt, (p.upBytes - prev.up) / dt)
            } else {
                Count(p.downBytes, p.upBytes, nowMs, 0.0, 0.0)
            }
        }
        updatedMs = nowMs
        // Fresh receipts become voyages; the first batch already in
        // `recent` is history, not something that just happened. Each
        // receipt is reported once.
        val voyages = voyages(status.recent)
        lanes = pick(status, voyages.map { it.path }.toSet(), nowMs)
        hidden = status.paths.size - lanes.size
        return voyages
    }

    // Turns receipts not seen before into voyages: blocked transfers and
    // transfers that delivered bytes.
    private fun voyages(recent: List<Receipt>): List<Voyage> {
        fun remembered(r: Receipt) =
            r.atMs < seenMs || (r.atMs == seenMs && r in seenAtEdge)
        val fresh = recent.filter { !remembered(it) }
        val observedMs = recent.maxOfOrNull { it.atMs }
        if (observedMs != null && observedMs > seenMs) {
            seenMs = observedMs
            // A newer timestamp replaces the edge set. Otherwise fresh receipts are added to the
            // existing one.
            seenAtEdge = recent.filter { it.atMs == observedMs }.toSet()
        } else {
            seenAtEdge = seenAtEdge + fresh
        }
        // The receipts present at startup are historical context.
        if (!started) { started = true; return emptyList() }
        return fresh.sortedBy { it.atMs }.mapNotNull { r ->
            when {
                // A non-empty sig counts as blocked even if bytes were delivered.
                r.sig.isNotEmpty() -> Voyage(r.path, VoyageKind.BLOCKED, r.down, r.atMs)
                r.firstByteMs >= 0 && r.down > 0 ->
                    Voyage(r.path,
                        if (r.explore) VoyageKind.SURVEY else VoyageKind.DELIVERED,
                        r.down, r.atMs)
                else -> null
            }
        }
    }

    // Everything that should be shown right now: the leader, cable
    // routes, benched paths, and a small standby reserve.
    private fun pick(status: Status, busy: Set<String>, nowMs: Long): List<Lane> {
        val order = status.paths.withIndex().associate { it.value.id to it.index }
        // The previous lanes feed the sort order, so already shown paths tend to stay shown
        // between updates.
        val shown = lanes.mapTo(HashSet()) { it.id }
        val leader = status.paths.firstOrNull { it.leader }
        // The leader is excluded from both groups, even when its rail is HOSTED.
        val (cabled, rest) = status.paths.filter { it !== leader }.partition { it.rail == HOSTED }

        // Healthy reserve: active paths first, then already shown ones,
        // then ones with receipts, then by delivery mean.
        val idle = rest.filter { it.tripped.isEmpty() }
            .sortedWith(compareByDescending<PathState> { it.id in busy || down(it.id, nowMs) > 0 || up(it.id, nowMs) > 0 }
                .thenByDescending { it.id in shown }
                .thenByDescending { it.receipts > 0 }
                .thenByDescending { it.delivMean })
            .take(standby)
            .sortedBy { order[it.id] }
        // Blocked paths: already shown ones first, then the longest
        // remaining trip.
        val jam = rest.filter { it.tripped.isNotEmpty() }
            .sortedWith(compareByDescending<PathState> { it.id in shown }
                .thenByDescending { it.trippedLeftMs })
            .take(blocked)
        // Each group keeps the status order; the leader sits in the
        // middle of the standby reserve.
        val activeHalf = (idle.size + 1) / 2
        // With 3 idle paths, activeHalf is 2, so two standby lanes come before the leader and one
        // after.
        return jam.pickLanes(order, LaneKind.BLOCKED) +
            idle.take(activeHalf).pickLanes(order, LaneKind.STANDBY) +
            listOfNotNull(leader).pickLanes(order, LaneKind.LEADER) +
            idle.drop(activeHalf).pickLanes(order, LaneKind.STANDBY) +
            cabled.take(cables).pickLanes(order, LaneKind.CABLE)
    }

    // The p90 first-byte time is shown only once enough transfers were served.
    private fun List<PathState>.pickLanes(order: Map<String, Int>, kind: LaneKind) =
        sortedBy { order[it.id] }.map {
            val p90 = if (it.served >= MEASURED) it.p90FirstByteMs else 0L
            // The non-null assertion holds because order is built from the same status paths. The
            // position is 1-based.
            Lane(it.id, kind, it.rail, it.label(), order[it.id]!! + 1, p90, it.trippedLeftMs, it.asleep)
        }

    companion object {
        // Rates hold for this long after the last update, then decay.
        const val QUIET_MS = 3_000L

        // Rail whose paths are shown as cable lanes.
        const val HOSTED = "olcrtc"

        // Served transfers needed before p90 is shown.
        const val MEASURED = 5

        // No dots below 1 KiB/s, then logarithmic growth capped at 24.
        fun dotsPerSecond(bytesPerSec: Double) =
            if (bytesPerSec < 1_024.0) 0.0
            else min(24.0, 1 + 2 * log2(bytesPerSec / 1_024))
    }
}

package app.obbebex.ui

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import app.obbebex.core.Status
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/** Animated chart of lanes and the traffic crossing them. */
@Stable
class Fairway {
  private val model = FairwayModel()
  private val drawn = LinkedHashMap<String, Drawn>()
  private val waiting = mutableListOf<Ship>()
  internal val ships = mutableListOf<Ship>()

  /** When ships finished arriving — the harbour answers for up to a second. */
  private val arrivals = ArrayDeque<Long>()

  private var lastNs: Long = 0L

  /** Wall-clock time of the last feed; countdowns subtract what has passed since. */
  private var fedMs: Long = 0L

  /** How far the leading lane has lit, 0..1. */
  private var leaderIn = 0f

  private var sea = Sea.PROVING
  private var still = false
  private val contours = HashMap<Long, Contours>(2)
  private var dashes: Dashes? = null

  /** Bumps once a frame so reading it makes a drawing surface recompose and draw again. */
  private val frameState = mutableLongStateOf(0L)
  var frame: Long
    get() = frameState.longValue
    private set(value) { frameState.longValue = value }

  private val hiddenState = mutableIntStateOf(0)
  var hidden: Int
    get() = hiddenState.intValue
    private set(value) { hiddenState.intValue = value }

  private val cablesState = mutableIntStateOf(0)
  var cables: Int
    get() = cablesState.intValue
    private set(value) { cablesState.intValue = value }

  /** Sets the sea state and whether to animate; a still fairway settles at once. */
  fun show(sea: Sea, still: Boolean) {
    // Turning the sea off unlights the leader at once instead of fading it.
    if (sea != Sea.ON) leaderIn = 0f
    this.sea = sea
    // Stores `still` first, then settles if it is true.
    if (still.also { this.still = it }) settle()
    frame = System.nanoTime()
  }

  /**
   * Take in a fresh status: register lanes and queue this tick's voyages.
   * [nowMs] and [nowNs] default to the current clocks.
   */
  fun feed(status: Status, nowMs: Long = System.currentTimeMillis(), nowNs: Long = System.nanoTime()) {
    // The model must update before lanes and rates are read below.
    val voyages = model.update(status, nowMs)
    fedMs = nowMs
    val lanes = model.lanes
    val ids = lanes.mapTo(HashSet()) { it.id }

    // Lanes missing from this feed fade out; one that comes back fades in again.
    drawn.values.forEach { it.gone = it.lane.id !in ids }
    // Slots are centred in equal bands: with 4 lanes they are 0.125, 0.375, 0.625, 0.875.
    lanes.forEachIndexed { i, lane ->
      val slot = (i + 0.5f) / lanes.size
      val d = drawn.getOrPut(lane.id) { Drawn(lane, slot) }
      d.lane = lane
      d.slot = slot
    }

    // Drop waiting ships that are more than three seconds overdue.
    waiting.removeAll { nowNs - it.startNs > 3_000_000_000L }

    // Spread voyages out by their timestamps relative to the first, at most 1.8 s apart.
    val first = voyages.firstOrNull()?.atMs ?: 0L
    for (v in voyages) {
      // Voyages on lanes absent from this feed are never queued.
      if (v.path !in ids) continue
      // Milliseconds to nanoseconds: a voyage 500 ms after the first sails 0.5 s later; anything
      // earlier than the first launches immediately.
      val offset = (v.atMs - first).coerceIn(0L, 1800L) * 1_000_000
      waiting += Ship(v, nowNs + offset)
    }
    hidden = model.hidden
    cables = lanes.count { it.kind == LaneKind.CABLE }
    // A still fairway discards the voyages just queued.
    if (still) settle()
    frame = nowNs
  }

  /** Snap every lane to its slot and clear all traffic. */
  private fun settle() {
    // Settling removes gone lanes outright instead of fading them.
    drawn.values.removeAll { it.gone }
    for (d in drawn.values) {
      d.y = d.slot
      d.alpha = 1f
      d.down.clear()
      d.up.clear()
    }
    waiting.clear()
    ships.clear()
    arrivals.clear()
    leaderIn = if (sea == Sea.ON) 1f else 0f
  }

  /**
   * Run the fairway one step to [nowNs]. Returns whether anything is still moving.
   */
  fun step(nowNs: Long): Boolean {
    // Reports still moving so a caller driving frames keeps stepping until the clock advances.
    if (nowNs <= lastNs) return true // the clock has not advanced
    // The first step has no previous time and moves nothing; a long gap is capped at 0.1 s so a
    // stalled frame cannot jump lanes or spawn a burst of dots.
    val dt = if (lastNs == 0L) 0f else ((nowNs - lastNs) / 1e9f).coerceAtMost(0.1f)
    lastNs = nowNs
    val nowMs = System.currentTimeMillis()

    // At dt = 0.016 s, ease ≈ 1 − e^(−0.053) ≈ 0.052 of the remaining gap per frame.
    val ease = 1f - exp(-dt / 0.3f) // frame-rate independent ease toward the slot
    val travel = 1_600_000_000L
    var moving = false

    // An explicit iterator allows removal while walking the map.
    val it = drawn.values.iterator()
    while (it.hasNext()) {
      val d = it.next()
      d.y += (d.slot - d.y) * ease
      // Snaps exactly onto the slot so the `d.y != d.slot` test below can stop reporting motion.
      if (abs(d.slot - d.y) < 0.002f) d.y = d.slot
      // A full fade in or out takes 0.6 s.
      d.alpha = (d.alpha + dt / 0.6f * if (d.gone) -1f else 1f).coerceIn(0f, 1f)
      if (d.gone && d.alpha == 0f) {
        it.remove()
        continue
      }
      if (!d.gone) {
        val down = FairwayModel.dotsPerSecond(model.down(d.lane.id, nowMs))
        val up = FairwayModel.dotsPerSecond(model.up(d.lane.id, nowMs))
        // Fractional dots carry over between frames; up traffic spawns at half the down rate.
        d.downOwed += down * dt
        d.upOwed += up * dt / 2
        if (down > 0 || up > 0) moving = true
      }
      while (d.downOwed >= 1) {
        d.downOwed -= 1
        d.down += Dot(nowNs, Random.nextFloat() - 0.5f)
      }
      while (d.upOwed >= 1) {
        d.upOwed -= 1
        d.up += Dot(nowNs, Random.nextFloat() - 0.5f)
      }
      // Dots are appended in birth order, so the oldest is first; they expire after the same 1.6 s
      // the draw uses for a crossing.
      while (d.down.isNotEmpty() && nowNs - d.down.first().bornNs > travel) d.down.removeFirst()
      while (d.up.isNotEmpty() && nowNs - d.up.first().bornNs > travel) d.up.removeFirst()
      // A gone lane counts as moving until its fade ends and it is removed.
      if (d.gone || d.y != d.slot || d.alpha < 1f || d.down.isNotEmpty() || d.up.isNotEmpty()) moving = true
    }

    // Launch waiting ships whose beat has come by.
    val due = waiting.filter { it.startNs <= nowNs }
    // Due ships leave the queue even if the 40-ship cap below turns them away, so they are
    // dropped, not delayed.
    waiting.removeAll(due)
    for (s in due) {
      if (ships.size >= 40) break // at most 40 ships at sea
      // Also false when the lane is missing from `drawn`, since `?.gone` is then null.
      if (drawn[s.voyage.path]?.gone == false) ships += s // lane gone while waiting: nowhere to sail from
    }

    // Retire ships that finished crossing; each delivery leaves an arrival for the harbour to answer.
    ships.removeAll { s ->
      val done = nowNs - s.startNs > s.voyage.kind.seconds * 1e9f
      // Records the retire time, not the start; the harbour ripple starts from here.
      if (done && s.voyage.kind == VoyageKind.DELIVERED) arrivals.addLast(nowNs)
      done
    }
    // Keeps arrivals for one second, so the ripple progress in `draw` stays within 0..1.
    while (arrivals.isNotEmpty() && nowNs - arrivals.first() > 1_000_000_000L) arrivals.removeFirst()

    // The leading lane lights up while the sea is on and fades otherwise.
    leaderIn = (leaderIn + dt / 1.2f * if (sea == Sea.ON) 1f else -1f).coerceIn(0f, 1f)

    frame = nowNs
    // `&&` binds tighter than `||`, so the leader counts only while partly lit.
    return moving || waiting.isNotEmpty() || ships.isNotEmpty() || arrivals.isNotEmpty() || leaderIn > 0f && leaderIn < 1f
  }

  /** Paint the water into [scope]: chart, lanes, traffic, harbour. [expanded] adds labels and totals. */
  fun draw(scope: DrawScope, look: FairwayLook, expanded: Boolean) = with(scope) {
    val c = look.c
    // Draws at the time of the last step, so ages here match what `step` pruned.
    val now = lastNs
    val nowMs = System.currentTimeMillis()
    val dp = density
    val w = size.width
    val h = size.height
    val hx = 22f * dp
    val ex = w - 18f * dp
    val top = if (expanded) 44f * dp else 16f * dp
    val bottom = h - (if (expanded) 36f else 16f) * dp
    // The harbour sits on the left, 62% of the way down the lane band.
    val hy = top + (bottom - top) * 0.62f

    // --- the chart: contour lines drifting left ---
    val k = w / 320f
    val key = sizeKey(w, h)
    val contours = this@Fairway.contours[key]?.takeIf { it.fits(w, h, dp) }
      ?: Contours(w, h, dp, k).also { keep(this@Fairway.contours, key, it) }
    // Drifts 2.3·k px per second (2.3 px/s at 320 px wide), wrapped by the pattern period and
    // floored to whole pixels; a still fairway never drifts.
    val drift = if (still) 0f else floor(((now / 1e9 * 2.3 * k) % contours.period).toFloat())
    translate(-drift, 0f) {
      for (path in contours.paths) drawPath(path, c.contour, style = Stroke(width = dp))
    }

    // --- lanes ---
    val curves = drawn.values.associateWith { d ->
      val y = top + (bottom - top) * d.y
      // Curves are cached per lane and size and rebuilt when the endpoints no longer fit.
      d.curves[key]?.takeIf { it.fits(hx, hy, ex, y) } ?: Curve(hx, hy, ex, y).also { keep(d.curves, key, it) }
    }
    // Dash effects depend on density and are rebuilt only when it changes.
    val dashes = this@Fairway.dashes?.takeIf { it.dp == dp } ?: Dashes(dp).also { this@Fairway.dashes = it }

    for ((d, cv) in curves.entries.sortedBy { it.key.lane.kind == LaneKind.LEADER }) { // leader last, always on top
      val a = d.alpha
      when (d.lane.kind) {
        LaneKind.LEADER -> {
          drawPath(cv.full(), c.route.copy(alpha = .35f * a), style = Stroke(width = 1.5f * dp, cap = StrokeCap.Round, pathEffect = dashes.dotted))
          // Light the leader as far as leaderIn has reached.
          if (leaderIn >= 1f) lit(cv.full(), c, a, dp)
          else if (leaderIn > 0f) clipRect(right = cv.at(leaderIn).x) { lit(cv.full(), c, a, dp) }
        }
        LaneKind.STANDBY -> drawPath(cv.full(), c.outline.copy(alpha = .9f * a), style = Stroke(width = 1.5f * dp, cap = StrokeCap.Round, pathEffect = dashes.dotted))
        LaneKind.BLOCKED -> {
          drawPath(cv.toDanger(), c.error.copy(alpha = .8f * a), style = Stroke(width = 1.5f * dp, cap = StrokeCap.Round, pathEffect = dashes.danger))
          drawPath(cv.pastDanger(), c.error.copy(alpha = .25f * a), style = Stroke(width = 1.5f * dp, cap = StrokeCap.Round, pathEffect = dashes.dotted))
          danger(cv.at(0.55f), c.error.copy(alpha = a), dp)
        }
        LaneKind.CABLE -> {
          // Asleep cables are dimmer and dashed.
          drawPath(cv.cable(2.5f * dp, 14f * dp), look.cable.copy(alpha = (if (d.lane.asleep) .40f else .95f) * a), style = Stroke(width = 1.5f * dp, cap = StrokeCap.Round, pathEffect = if (d.lane.asleep) dashes.asleep else null))
        }
      }
    }

    for ((d, cv) in curves) { // soundings
      val ms = d.lane.soundingMs
      // Also skips blocked lanes unless expanded.
      if (ms <= 0 || d.lane.kind == LaneKind.CABLE || !expanded && d.lane.kind == LaneKind.BLOCKED) continue
      val t = if (d.lane.kind == LaneKind.LEADER) .52f else .62f
      val o = cv.at(t) + cv.port(t) * (6f * dp) - Offset(0f, 10f * dp)
      drawText(look.text, "$ms", o, look.sounding.copy(color = look.sounding.color.copy(alpha = .45f * d.alpha)))
    }

    // Buoys along the leader, popping in as it lights.
    curves.entries.firstOrNull { it.key.lane.kind == LaneKind.LEADER }?.let { (d, cv) ->
      for ((t, port) in Buoys) {
        val s = easeOutBack(((leaderIn - t) / .12f).coerceIn(0f, 1f)) * d.alpha // the leader still to reach it: nothing drawn
        if (s <= 0f) continue
        val o = cv.at(t) + cv.port(t) * ((if (port) 10f else -10f) * dp)
        if (port) drawRoundRect(c.markPort, topLeft = o - Offset(3f * dp * s, 4f * dp * s), size = Size(6f * dp * s, 8f * dp * s), cornerRadius = CornerRadius(dp))
        else {
          val r = 3.5f * dp * s
          drawPath(if (s == 1f) cv.cone(t, o, r) else cone(o, r), c.markStarboard) // aligned to the lane once fully grown
        }
      }
    }

    // --- moving dots ---
    for ((d, cv) in curves) {
      val life = 1.6e9f
      for (dot in d.down) {
        // Age as a fraction of the 1.6 s crossing.
        val p = (now - dot.bornNs) / life
        if (p !in 0f..1f) continue
        val progress = 1f - p // born at the end, delivered at the harbour
        val o = cv.at(progress) + cv.port(progress) * (dot.lateral * 5f * dp)
        // Fades in over the first sixth and out over the last: at p = 0.05 presence is 0.3.
        val present = min(1f, minOf(p, 1f - p) * 6f) * d.alpha
        drawCircle(c.primary.copy(alpha = .18f * present), radius = 3.5f * dp, center = o) // soft halo
        drawCircle(c.primary.copy(alpha = present), radius = 1.6f * dp, center = o)
      }
      for (dot in d.up) { // up dots travel away from the harbour, smaller and fainter
        val p = (now - dot.bornNs) / life
        if (p !in 0f..1f) continue
        val o = cv.at(p) + cv.port(p) * (dot.lateral * 5f * dp)
        drawCircle(c.route.copy(alpha = .45f * min(1f, minOf(p, 1f - p) * 6f) * d.alpha), radius = 1.1f * dp, center = o)
      }
    }

    // --- ships ---
    for (s in ships) {
      val d = drawn[s.voyage.path] ?: continue
      val cv = curves[d] ?: continue
      val u = ((now - s.startNs) / (s.voyage.kind.seconds * 1e9f)).coerceIn(0f, 1f)
      when (s.voyage.kind) {
        VoyageKind.DELIVERED -> {
          // 1 KB or less gives 2.2 dp, 10 KB 3.3 dp, 100 KB 4.4 dp.
          val r = (2.2f + 1.1f * log10(max(1.0, s.voyage.bytes / 1024.0)).toFloat()) * dp // about a kilobyte as the base
          for (j in 6 downTo 0) { // the wake: fading pips strung along the sail
            // Each pip trails the ship by 0.03 of the crossing; the last lags 0.18.
            val cue = (u - j * 0.03f).coerceIn(0f, 1f)
            // Delivered ships sail from the lane end toward the harbour.
            val o = cv.at(1f - easeInOut(cue))
            if (j == 0) {
              drawCircle(c.success.copy(alpha = .22f * d.alpha), radius = r * 2.4f, center = o)
              drawCircle(c.success.copy(alpha = d.alpha), radius = r, center = o)
              drawCircle(c.route.copy(alpha = .9f * d.alpha), radius = r * 0.45f, center = o) // bright core
            } else {
              // Pips shrink and fade from 6/7 for j = 1 down to 1/7 for j = 6.
              val g = 1f - j / 7f
              drawCircle(c.success.copy(alpha = .35f * g * d.alpha), radius = r * g, center = o)
            }
          }
        }
        VoyageKind.SURVEY -> {
          // A survey boat goes out to the end of the lane and back.
          drawCircle(c.tertiary.copy(alpha = d.alpha), radius = 3.5f * dp, center = cv.at(easeInOut(1f - abs(1f - 2f * u))), style = Stroke(width = 1.5f * dp))
          if (u in .42f..0.8f) { // a ring at the far end
            val p = (u - .42f) / .38f
            drawCircle(c.tertiary.copy(alpha = (1f - p) * .7f * d.alpha), radius = (4 + 12 * p) * dp, center = cv.at(1f), style = Stroke(width = dp))
          }
        }
        VoyageKind.BLOCKED -> {
          // The first half runs out to 0.55, where the danger mark is drawn.
          if (u < .5f) drawCircle(c.error.copy(alpha = d.alpha), radius = 2.6f * dp, center = cv.at(0.55f * easeOut(u / .5f)))
          else {
            val p = (u - .5f) / .5f
            val o = cv.at(0.55f) // stopped at the danger point
            drawCircle(c.error.copy(alpha = (1f - p) * .3f * d.alpha), radius = (6 + 16 * p) * dp, center = o)
            drawCircle(c.error.copy(alpha = (1f - p) * d.alpha), radius = (5 + 16 * p) * dp, center = o, style = Stroke(width = 1.5f * dp))
          }
        }
      }
    }

    // --- lane ends, last so they read over the traffic ---
    for ((d, cv) in curves) {
      val o = cv.at(1f)
      val a = d.alpha
      when (d.lane.kind) {
        LaneKind.LEADER -> {
          drawCircle(look.ground.copy(alpha = a), radius = 5f * dp, center = o)
          // Outline fades as the fill rises, so the end reads lit exactly as far as the lane is.
          drawCircle(c.outline.copy(alpha = a * (1f - leaderIn)), radius = 5f * dp, center = o, style = Stroke(width = 2f * dp))
          drawCircle(c.success.copy(alpha = a * leaderIn), radius = 5f * dp, center = o) // lit along with the lane
        }
        LaneKind.STANDBY -> {
          drawCircle(look.ground.copy(alpha = a), radius = 3.5f * dp, center = o)
          drawCircle(c.outline.copy(alpha = a), radius = 3.5f * dp, center = o, style = Stroke(width = 1.5f * dp))
        }
        LaneKind.BLOCKED -> drawRoundRect(c.error.copy(alpha = a), topLeft = o - Offset(3.5f * dp, 3.5f * dp), size = Size(7f * dp, 7f * dp), cornerRadius = CornerRadius(1.5f * dp), style = Stroke(width = 1.5f * dp))
        LaneKind.CABLE -> {
          drawCircle(look.ground.copy(alpha = a), radius = 3.5f * dp, center = o)
          if (d.lane.asleep) drawCircle(look.cable.copy(alpha = .6f * a), radius = 3.5f * dp, center = o, style = Stroke(width = 1.5f * dp))
          else drawCircle(look.cable.copy(alpha = a), radius = 3.5f * dp, center = o)
        }
      }
    }

    // Harbour: arrival ripples, glow, then the mark itself.
    val harbour = Offset(hx, hy)
    for (t in arrivals) { // one expanding ring per delivery
      // Arrivals are pruned after one second in `step`, so p stays within 0..1.
      val p = (now - t) / 1e9f
      drawCircle(c.success.copy(alpha = (1f - p) * .5f), radius = (6 + 22 * p) * dp, center = harbour, style = Stroke(width = 1.5f * dp))
    }
    // Only the latest arrival glows, fading over 0.6 s.
    val glow = arrivals.lastOrNull()?.let { kotlin.math.max(0f, 1f - (now - it) / 600e6f) } ?: 0f
    if (glow > 0f) drawCircle(Brush.radialGradient(listOf(c.success.copy(alpha = .45f * glow), Color.Transparent), center = harbour, radius = 26f * dp), radius = 26f * dp, center = harbour)
    drawCircle(look.ground, radius = 6f * dp, center = harbour)
    drawCircle(c.route, radius = 6f * dp, center = harbour, style = Stroke(width = 2f * dp))
    drawCircle(c.route, radius = 2f * dp, center = harbour)

    // --- chips: labels stacked above each lane's end ---
    val maxW = (w * 0.5f).toInt()
    for ((d, cv) in curves) {
      val o = cv.at(1f)
      val rate = model.down(d.lane.id, nowMs)
      // The countdown was current at feed time; time elapsed since then is subtracted.
      val left = d.lane.trippedLeftMs - (nowMs - fedMs)
      val lines = buildList {
        if (expanded) add(buildString { append(look.name(d.lane)); append(" · "); append(look.rail(d.lane.rail)) } to look.label.copy(color = when (d.lane.kind) {
          LaneKind.BLOCKED -> c.error
          LaneKind.LEADER -> c.onSurface
          else -> c.onSurfaceVariant
        }))
        // Rates below 1024 are not shown; collapsed, only the leader shows one.
        if (rate >= 1024 && (expanded || d.lane.kind == LaneKind.LEADER)) add("↓ ${look.rate(rate)}" to look.metric.copy(color = c.route))
        if (expanded && d.lane.kind == LaneKind.BLOCKED && left > 0) add(look.seconds(left) to look.metric.copy(color = c.error))
      }
      var y = o.y - 7f * dp
      // Lines stack upward from the lane end, so the first line ends up on top.
      for ((text, style) in lines.asReversed()) {
        val m = look.text.measure(text, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis, style = style.copy(color = style.color.copy(alpha = style.color.alpha * d.alpha)), constraints = Constraints(maxWidth = maxW))
        y -= m.size.height
        // The right edge sits 6 dp past the lane end.
        val x = o.x + 6f * dp - m.size.width // right-aligned to the end
        drawText(m, topLeft = Offset(x, y))
      }
    }

    // --- totals and footer, expanded only ---
    if (expanded) {
      val totals = buildString {
        append("↓ ").append(look.rate(model.downTotal(nowMs)))
        append("   ↑ ").append(look.rate(model.upTotal(nowMs)))
      }
      drawText(look.text, totals, Offset(16f * dp, 12f * dp), look.metric.copy(color = c.onSurface))
      look.more?.let { drawText(look.text, it, Offset(16f * dp, h - 26f * dp), look.label.copy(color = c.onSurfaceVariant)) }
    }
  }
}

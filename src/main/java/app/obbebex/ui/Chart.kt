/*
 * Shared drawing helpers. Easing curves map a 0..1 progress to eased 0..1 values. A small cache
 * keeps per-size results: sizeKey packs a width and height into one Long, and keep stores under
 * that key while dropping stale sizes. DrawScope routines paint the glowing route, a warning mark
 * and the cone shape, all scaled by a dp factor passed in.
 */
package app.obbebex.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Small pieces the Fairway draws with: buoys, easing, size-keyed caches and marks.

/** Buoys along the leader: where each stands (0 harbour .. 1 lane end) and on which side. */
internal val Buoys = listOf(0.24f to true, 0.36f to false, 0.66f to true, 0.78f to false)

/**
 * Cubic ease-out, fast at first and slow at the end. For example, x = 0.5 gives 1 − 0.125 = 0.875.
 */
internal fun easeOut(x: Float): Float = 1f - (1f - x) * (1f - x) * (1f - x)

/**
 * Cubic ease-in-out. Both halves meet at 0.5 when x = 0.5; x = 0.25 gives 4 · 0.015625 = 0.0625,
 * and x = 0.75 gives 0.9375.
 */
internal fun easeInOut(x: Float): Float =
  if (x < 0.5f) 4f * x * x * x else 1f - (-2f * x + 2f).let { it * it * it } / 2f

/** Overshoots a little past 1 before settling, so a buoy pops in. */
internal fun easeOutBack(x: Float): Float {
  // With c1 = 1.70158 the curve rises about ten percent above 1 and settles at exactly 1 when x =
  // 1; it starts at 0 when x = 0.
  val c1 = 1.70158f
  val u = x - 1f
  return 1f + (c1 + 1f) * u * u * u + c1 * u * u
}

/** Caches [value] under [key]; past two sizes the others go, so a resized window keeps only what it shows. */
internal fun <T> keep(cache: HashMap<Long, T>, key: Long, value: T) {
  // Once two entries exist, every key but the incoming one is dropped before inserting. The map
  // therefore never holds more than two sizes.
  if (cache.size >= 2) cache.keys.retainAll { it == key }
  cache[key] = value
}

/** Width and height packed into one cache key. */
internal fun sizeKey(w: Float, h: Float): Long = (w.toRawBits().toLong() shl 32) or (h.toRawBits().toLong() and 0xFFFF_FFFFL)

/** The lit leader: a soft glow under a solid route stroke. */
internal fun DrawScope.lit(path: Path, c: Palette, alpha: Float, dp: Float) {
  // The wide faint stroke is drawn first so the solid 2 dp stroke lies on top; both fade together
  // with alpha.
  drawPath(path, c.route.copy(alpha = .18f * alpha), style = Stroke(width = 7f * dp, cap = StrokeCap.Round))
  drawPath(path, c.route.copy(alpha = alpha), style = Stroke(width = 2f * dp, cap = StrokeCap.Round))
}

/** A small warning mark: an outlined triangle with a bar and a dot in it. */
internal fun DrawScope.danger(center: Offset, color: Color, dp: Float) {
  // r is the half-width: the apex sits r above the centre and the base 0.75 r below it.
  val r = 6f * dp
  val t = Path().apply {
    moveTo(center.x, center.y - r)
    lineTo(center.x + r, center.y + r * .75f)
    lineTo(center.x - r, center.y + r * .75f)
    close()
  }
  drawPath(t, color, style = Stroke(width = 1.5f * dp))
  // The bar runs from 0.35 r above the centre to 0.15 r below. The dot sits 0.45 r below, between
  // the bar and the base.
  drawLine(color, center - Offset(0f, r * .35f), center + Offset(0f, r * .15f), strokeWidth = 1.5f * dp, cap = StrokeCap.Round)
  drawCircle(color, radius = .9f * dp, center = center + Offset(0f, r * .45f))
}

/** The starboard cone: a triangle of half-width [r] standing centred on [at]. */
internal fun cone(at: Offset, r: Float): Path = Path().apply {
  // The apex is 1.2 r above at and the base 0.8 r below it, so the cone is 2 r tall, with at lying
  // 1.2 r below the apex.
  moveTo(at.x, at.y - 1.2f * r)
  lineTo(at.x + r, at.y + .8f * r)
  lineTo(at.x - r, at.y + .8f * r)
  close()
}

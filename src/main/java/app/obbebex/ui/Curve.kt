/*
 * Models an S-shaped link as a cubic from (x0,y0) to (x3,y3) whose control points keep the
 * endpoint heights, so it leaves and arrives level. Each path is sampled from at() and cached the
 * first time it is asked for. fits() lets a caller keep an instance while the endpoints stay the
 * same.
 */
package app.obbebex.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import kotlin.math.PI
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin

/** Cubic Bezier with analytic point, normal and lazily cached paths. */
internal class Curve(private val x0: Float, private val y0: Float, private val x3: Float, private val y3: Float) {
    /**
     * Control points sit at 38% and 58% of the horizontal span; x0=0 and x3=100 give x1=38 and
     * x2=58.
     */
    private val x1 = x0 + (x3 - x0) * 0.38f
    private val x2 = x3 - (x3 - x0) * 0.42f

    private var full: Path? = null
    private var toDanger: Path? = null
    private var pastDanger: Path? = null
    private var cable: Path? = null
    private val cones = HashMap<Float, Path>(4)

    fun fits(x0: Float, y0: Float, x3: Float, y3: Float) =
        this.x0 == x0 && this.y0 == y0 && this.x3 == x3 && this.y3 == y3

    fun full(): Path = full ?: path(0f, 1f, 0f, 1f).also { full = it }
    fun toDanger(): Path = toDanger ?: path(0f, 0.55f, 0f, 1f).also { toDanger = it }
    fun pastDanger(): Path = pastDanger ?: path(0.55f, 1f, 0f, 1f).also { pastDanger = it }
    fun cable(wave: Float, wavelength: Float): Path =
        cable ?: path(0f, 1f, wave, wavelength).also { cable = it }
    fun cone(t: Float, apex: Offset, r: Float): Path = cones.getOrPut(t) { cone(apex, r) }

    fun at(t: Float): Offset {
        // Bernstein weights; y needs only y0 and y3 because both y control points equal the
        // endpoint heights.
        val u = 1 - t; val a = u * u * u; val b = 3 * u * u * t; val c = 3 * u * t * t; val d = t * t * t
        return Offset(a * x0 + b * x1 + c * x2 + d * x3, (a + b) * y0 + (c + d) * y3)
    }

    fun port(t: Float): Offset {
        val u = 1 - t
        val dx = 3 * u * u * (x1 - x0) + 6 * u * t * (x2 - x1) + 3 * t * t * (x3 - x2)
        val dy = 6 * u * t * (y3 - y0)
        // The tangent rotated a quarter turn and scaled to unit length; the 0.001 floor keeps the
        // division off zero.
        val n = max(hypot(dx.toDouble(), dy.toDouble()).toFloat(), 0.001f)
        return Offset(dy / n, -dx / n)
    }

    private fun path(from: Float, to: Float, wave: Float, wavelength: Float): Path = Path().apply {
        val steps = 48
        // 1.1 times the straight distance estimates arc length, so about chord/wavelength waves
        // fit: (0,0) to (100,0) with wavelength 22 gives 110/22 = 5.
        val chord = hypot((x3 - x0).toDouble(), (y3 - y0).toDouble()).toFloat() * 1.1f
        for (i in 0..steps) {
            val t = from + (to - from) * i / steps
            var p = at(t)
            if (wave > 0f) {
                p += port(t) * (wave * sin(2 * PI.toFloat() * t * chord / wavelength))
            }
            if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
        }
    }
}

package app.obbebex.ui

import androidx.compose.ui.graphics.Path
import kotlin.math.PI
import kotlin.math.sin

/** Wavy horizontal contour lines filling a [w] by [h] area. */
internal class Contours(val w: Float, val h: Float, val dp: Float, k: Float) {
    val period = (2 * PI * 46 * k).toFloat()  // the sine period below, for a perfect loop
    val paths = buildList {
        val gap = 30 * dp
        var i = 0
        // One extra row beyond h keeps the lowest wave filling the bottom edge.
        while (i * gap < h + gap) {
            val p = Path()
            var x = -10 * k
            var first = true
            // Extends one full period past the right edge, so shifting left by period still covers
            // the width.
            while (x <= w + 10 * k + period) {
                val y = (i + 0.5f) * gap +
                    7 * k * sin(x / (46 * k) + i * 1.7f) + 4 * k * sin(x / (23 * k) + i)
                if (first) p.moveTo(x, y) else p.lineTo(x, y)
                first = false
                x += 10 * k
            }
            add(p)
            i++
        }
    }
    /**
     * Exact float equality: any size or density change forces a rebuild.
     */
    fun fits(w: Float, h: Float, dp: Float) = this.w == w && this.h == h && this.dp == dp
}

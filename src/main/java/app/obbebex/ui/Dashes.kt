/*
 * Builds three dash effects for one density, so dash lengths stay fixed in dp; each array is
 * on-length then off-length.
 */
package app.obbebex.ui

import androidx.compose.ui.graphics.PathEffect

/** Dash patterns scaled by [dp]. */
internal class Dashes(val dp: Float) {
    val dotted = PathEffect.dashPathEffect(floatArrayOf(1 * dp, 5 * dp))
    val danger = PathEffect.dashPathEffect(floatArrayOf(5 * dp, 5 * dp))
    val asleep = PathEffect.dashPathEffect(floatArrayOf(4 * dp, 4 * dp))
}

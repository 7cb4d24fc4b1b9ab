package app.obbebex.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The app's icons: each one plain solid shape on a 24-unit grid, told apart by its outline.
 * Icon() tints them, so the fill colour here does not show.
 */
object Symbols {
    private fun shape(name: String, outline: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
            .path(fill = SolidColor(Color.Black), pathBuilder = outline).build()

    // A closed polygon through the given x, y pairs.
    private fun PathBuilder.poly(vararg p: Float) {
        moveTo(p[0], p[1])
        for (i in 2 until p.size step 2) lineTo(p[i], p[i + 1])
        close()
    }

    private fun PathBuilder.circle(cx: Float, cy: Float, r: Float) {
        moveTo(cx - r, cy)
        arcTo(r, r, 0f, true, true, cx + r, cy)
        arcTo(r, r, 0f, true, true, cx - r, cy)
        close()
    }

    val check = shape("check") { poly(3f, 13f, 6f, 10f, 10f, 14f, 18f, 6f, 21f, 9f, 10f, 20f) }
    val close = shape("close") {
        poly(5f, 3f, 12f, 10f, 19f, 3f, 21f, 5f, 14f, 12f, 21f, 19f, 19f, 21f, 12f, 14f, 5f, 21f, 3f, 19f, 10f, 12f, 3f, 5f)
    }
    val link = shape("link") { poly(2f, 9f, 22f, 9f, 22f, 15f, 2f, 15f) }
    val status = shape("status") { circle(12f, 12f, 9f) }
    val log = shape("log") { poly(4f, 3f, 20f, 3f, 20f, 21f, 4f, 21f) }
    val travel = shape("travel") { poly(12f, 2f, 22f, 12f, 12f, 22f, 2f, 12f) }
    val up_right = shape("up_right") { poly(6f, 3f, 21f, 3f, 21f, 18f, 16f, 13f, 6f, 21f, 3f, 18f, 11f, 8f) }
    val image = shape("image") { poly(2f, 20f, 9f, 8f, 14f, 15f, 17f, 11f, 22f, 20f) }
    val description = shape("description") { poly(5f, 2f, 14f, 2f, 19f, 7f, 19f, 22f, 5f, 22f) }
    val gavel = shape("gavel") { poly(12f, 2f, 21f, 7f, 21f, 17f, 12f, 22f, 3f, 17f, 3f, 7f) }
    val tune = shape("tune") { poly(2f, 4f, 22f, 4f, 22f, 8f, 2f, 8f); poly(2f, 10f, 16f, 10f, 16f, 14f, 2f, 14f); poly(2f, 16f, 10f, 16f, 10f, 20f, 2f, 20f) }
    val paths = shape("paths") { poly(3f, 20f, 12f, 3f, 21f, 20f) }
    private val power = shape("power") { poly(13f, 2f, 4f, 14f, 11f, 14f, 10f, 22f, 20f, 9f, 13f, 9f) }
    private val plus = shape("plus") { poly(10f, 3f, 14f, 3f, 14f, 10f, 21f, 10f, 21f, 14f, 14f, 14f, 14f, 21f, 10f, 21f, 10f, 14f, 3f, 14f, 3f, 10f, 10f, 10f) }

    /** The connect capsule's icon: a bolt for the usual entry, a plus when nothing is saved yet. */
    fun ctaIcon(defaultEntry: Boolean): ImageVector = if (defaultEntry) power else plus
}

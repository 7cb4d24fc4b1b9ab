/*
 * Builds the connect capsule around ConnectPill. ConnectButton picks an accent colour from the
 * connection state, maps compact to stage 1 and full to stage 0, and creates one infinite
 * transition. It shares that transition between the optional body it draws on light themes and the
 * pill, so both float on the same lift. Anim holds the ramp and timing figures that both
 * composables read. drawRing paints one blurred, capsule-shaped band through a Skia mask filter.
 * navHeroHit turns taps inside the capsule outline, and Enter or Space releases, into one click.
 * ExpressiveArrow builds the arrow icon, whose shaft length follows the crossfade fraction.
 */
package app.obbebex.ui

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.skiaPaint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.MaskFilter
import kotlin.math.PI
import kotlin.math.sin

/**
 * The connect capsule for a state: its light in the state's colour, [label] as its word. [compact]
 * keeps only the icon and arrow (the label then stays as its description).
 */
@Composable
fun ConnectButton(conn: Conn, label: String, onClick: () -> Unit, compact: Boolean = false) {
    val c = Fv.colors
    // The when is used as an expression, so it must cover every Conn value; a new state will not
    // compile until it gets a colour.
    val accent = when (conn) {
        Conn.OFF -> c.primary
        Conn.WORKING -> c.tertiary
        Conn.ON -> c.success
        Conn.FAILED -> c.error
    }
    val stage = if (compact) 1 else 0
    val anim = rememberInfiniteTransition(label = "connect")
    // The capsule is light drawn round its outline: on a dark ground its own middle stays dark
    // under the white word. A light ground gets a body in the accent under it, floating with the
    // capsule (the same lift on the same transition).
    val body = if (c.surface.luminance() > .5f) {
        val lift by anim.animateFloat(
            0f, (-4f) * Anim.rampFraction(stage),
            infiniteRepeatable(tween(2600, easing = EaseInOutSine), RepeatMode.Reverse),
            label = "bodyLift",
        )
        Modifier.drawBehind {
            // The body is inset 28 dp on each side, the same as the pill's horizontal padding,
            // because this modifier is applied outside that padding.
            val inset = 28.dp.toPx()
            // A corner radius of half the height gives semicircular ends. The body is as tall as
            // the box and shifted by the lift.
            drawRoundRect(
                accent,
                topLeft = Offset(inset, lift.dp.toPx()),
                size = Size(size.width - 2 * inset, size.height),
                cornerRadius = CornerRadius(size.height / 2),
            )
        }
    } else Modifier
    // Room above and below for the halo, so it stays off the neighbours' text.
    Box(Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
        // defaultEntry true makes the pill grow in from nothing when first composed. contentHidden
        // false keeps its form alpha at full.
        ConnectPill(
            stage = stage,
            text = label,
            accent = accent,
            defaultEntry = true,
            contentHidden = false,
            active = conn == Conn.ON,
            infiniteAnim = anim,
            onActivate = onClick,
            // Compact, the word is not shown: it stays as the description.
            modifier = if (compact) body.semantics { contentDescription = label } else body,
        )
    }
}

/** Which way the capsule's arrow is crossfading. */
enum class CrossfadeTargetState { Dismiss }

/** The capsule's motion figures. */
internal object Anim {
    /** Glow and lift by stage: full with its word, less when compact, faint when only marking. */
    fun rampFraction(stage: Int): Float = when (stage) {
        // Stage 0 gives 1, stage 1 gives 0.8, and any other stage gives 0.45.
        0 -> 1f
        1 -> .8f
        else -> .45f
    }

    /**
     * Drives the pill's form fade: 420 ms, with a fast start and a slow finish.
     */
    val formSpec: AnimationSpec<Float> = tween(420, easing = FastOutSlowInEasing)

    /** The rings' breath, 0.65..1 at full ramp: [time] runs 0..1000 a lap, eight breaths in it, so the lap joins up. */
    fun crossfadeSine(ramp: Float, time: Float): Float =
        1f - .35f * ramp * (.5f + .5f * sin(time / 125f * 2f * PI.toFloat()))

    /**
     * Half the ramp: 0.5 at stage 0 and 0.4 when compact.
     */
    fun coreGlowAlpha(ramp: Float): Float = .5f * ramp

    /** How far the arrow has gone toward [target]: dismissing loses its shaft as the capsule compacts. */
    fun crossfadeFraction(target: CrossfadeTargetState, defaultEntry: Boolean, stage: Int): Float = when (target) {
        // With defaultEntry, stage 0 gives 0 (full shaft), stage 1 gives 0.5, and stage 2 or more
        // gives 1. Without defaultEntry it is always 1, the shortest shaft.
        CrossfadeTargetState.Dismiss -> if (defaultEntry) (stage / 2f).coerceIn(0f, 1f) else 1f
    }
}

/**
 * A soft ring of light (or shade) that follows the capsule's outline: a stroke [width] wide at
 * [radius] out from the capsule's centre line, at [cy] (moved down by [cyOff]), blurred at its
 * edges so rings laid over each other read as a glow.
 */
internal fun DrawScope.drawRing(color: Color, cx: Float, cy: Float, radius: Float, width: Float, alpha: Float, cyOff: Float = 0f) {
    // A zero or negative alpha returns before any paint or blur is built.
    if (alpha <= 0f) return
    // The straight run between the capsule's two round ends.
    val run = (size.width - size.height).coerceAtLeast(0f) / 2f
    val paint = Paint().apply {
        // The ring alpha is clamped to 0..1 and multiplied into the colour's own alpha, so a
        // translucent colour stays translucent.
        this.color = color.copy(alpha = alpha.coerceIn(0f, 1f) * color.alpha)
        style = PaintingStyle.Stroke
        strokeWidth = width
    }
    // The blur is set on the underlying Skia paint. Its sigma is a quarter of the stroke width, so
    // wider bands blur more.
    paint.skiaPaint.maskFilter = MaskFilter.makeBlur(FilterBlurMode.NORMAL, width / 4f)
    // The band starts at radius and runs width outward.
    val r = radius + width / 2f
    drawIntoCanvas {
        // A corner radius of r makes the ends semicircles centred at cx ± run.
        it.drawRoundRect(cx - run - r, cy + cyOff - r, cx + run + r, cy + cyOff + r, r, r, paint)
    }
}

/**
 * The capsule's hit: presses count only inside its rounded outline (its right end square when
 * [right]); Enter and Space press it too.
 */
internal fun Modifier.navHeroHit(right: Boolean, onClick: () -> Unit): Modifier = composed {
    // The capsule recomposes every frame as it floats, each time with a new lambda: the press
    // detector stays put and calls the latest one.
    val latest by rememberUpdatedState(onClick)
    // Order matters here: onKeyEvent comes before focusable so the key handler has a focus target
    // below it to receive events from.
    pointerHoverIcon(PointerIcon.Hand)
        .semantics { role = Role.Button; onClick { latest(); true } }
        .onKeyEvent {
            // Only a key release counts, so holding the key presses once. Only Enter and Space are
            // consumed; other keys pass on.
            val press = it.type == KeyEventType.KeyUp && (it.key == Key.Enter || it.key == Key.Spacebar)
            if (press) latest()
            press
        }
        .focusable()
        .pointerInput(right) { detectTapGestures { p -> if (inCapsule(p, size, right)) latest() } }
}

/**
 * Tests a tap against the rounded outline, with radius equal to half the height. A point outside
 * the box is rejected. Inside a round end, the point must lie within r of that end's centre.
 * Between the ends, any point within the box counts.
 */
private fun inCapsule(p: Offset, size: IntSize, right: Boolean): Boolean {
    val r = size.height / 2f
    if (p.y < 0f || p.y > size.height || p.x < 0f || p.x > size.width) return false
    val dx = when {
        // For a 200 × 60 box, r = 30. A tap at (5, 5) has dx 25 and dy −25; 1250 is more than 900,
        // so the tap misses the corner.
        p.x < r -> r - p.x
        // When right is true the right end is treated as square, so no dx is taken there.
        !right && p.x > size.width - r -> p.x - (size.width - r)
        else -> 0f
    }
    val dy = p.y - r
    return dx * dx + dy * dy <= r * r
}

/** A right arrow whose shaft shortens as [fraction] goes to 1, leaving the head alone. */
@Composable
fun ExpressiveArrow(fraction: Float): ImageVector = remember(fraction) {
    // The shaft starts at x 4 for fraction 0. For fraction 1 it starts at x 13, where it meets the
    // head's base and disappears; 0.5 gives 8.5.
    val tail = 4f + 9f * fraction.coerceIn(0f, 1f)
    // 24 dp on a 24-unit viewport, so one path unit is one dp.
    ImageVector.Builder("arrow", 24.dp, 24.dp, 24f, 24f)
        .path(fill = SolidColor(Color.Black)) {
            moveTo(tail, 10f)
            lineTo(13f, 10f)
            lineTo(13f, 5f)
            lineTo(20f, 12f)
            lineTo(13f, 19f)
            lineTo(13f, 14f)
            lineTo(tail, 14f)
            close()
        }
        .build()
}

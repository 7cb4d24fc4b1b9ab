/*
 * Draws the floating connect pill. Two values come from the caller's infinite transition: a slow
 * 25 s clock that drives the ring pulse, and a 2.6 s lift. The form fade and the one-shot appear
 * spring belong to the pill itself. The Box's modifier chain scales and fades the pill in, pads
 * it, floats it, limits clicks to its outline, and paints the stacked rings behind it. The Row
 * inside picks the icon, arrow and word by stage. Taking the caller's transition lets
 * ConnectButton's body float on the same lift.
 */
package app.obbebex.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// «Нажмите для подключения» — поднятая в воздух УПРАВЛЯЕМАЯ капсула (текст замершим на неоновом ореоле):
// трёхслойный ореол (широкое дыхание) = «лучи», entry-дланью + лёгкой Y-анимацией вплывает на центр, hero-hit per-pixel.
@Composable
fun ConnectPill(
    stage: Int,
    text: String,
    accent: Color,
    defaultEntry: Boolean,
    contentHidden: Boolean,
    active: Boolean,
    infiniteAnim: InfiniteTransition,
    onActivate: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // ramp scales every glow alpha and the lift, so at ramp 0 the pill hangs still with no rings,
    // only the appear and form fades.
    val ramp = Anim.rampFraction(stage)
    // time runs linearly 0→1000 over 25 s and restarts, giving a slow clock for crossfadeSine
    // rather than a 0..1 fraction.
    val time by infiniteAnim.animateFloat(
        0f, 1000f,
        infiniteRepeatable(tween(25_000, easing = LinearEasing), RepeatMode.Restart),
        label = "pillTime",
    )
    // Lift swings between 0 and −4·ramp dp (up) over 2.6 s and back; at ramp 0.5 the peak is −2
    // dp.
    val lift by infiniteAnim.animateFloat(
        0f, (-4f) * ramp,
        infiniteRepeatable(tween(2600, easing = EaseInOutSine), RepeatMode.Reverse),
        label = "pillLift",
    )

    // Шаг 2: справляемся «в эфир» — появление сразу под табом (второй точкой записи-маячка); приглушается.
    val formAmount by animateFloatAsState(
        targetValue = if (contentHidden) 0f else 1f,
        animationSpec = Anim.formSpec,
        label = "pillForm",
    )
    // Мягко возникает из невидимости ПРЯМО на центре — с нарастающим масштабом и прозрачностью.
    val appear = remember { Animatable(if (defaultEntry) 0f else 1f) }
    // Keyed on stage, but appear only ever animates toward 1, so once it reaches 1 a stage change
    // is a no-op. With defaultEntry false it starts at 1 and never visibly animates.
    LaunchedEffect(stage) {
        // No-bounce damping, so appear never passes 1 and the scale stops at exactly 1.
        appear.animateTo(1f, spring(Spring.DampingRatioNoBouncy, Spring.StiffnessMediumLow))
    }

    // The caller's modifier is outermost, then the appear layer. At appear 0.5 the whole pill is
    // half transparent and scaled to 0.89. The padding comes before the offset and hit area, so
    // the lift and the taps apply to the inner capsule. drawBehind is last, so it paints within
    // that capsule's bounds.
    Box(
        modifier = modifier
            .graphicsLayer { alpha = appear.value; scaleX = 0.78f + 0.22f * appear.value; scaleY = 0.78f + 0.22f * appear.value }
            .padding(horizontal = 28.dp)
            .alpha(formAmount)           // шаг 2: «в эфир» ещё и приглушается (имя уезжает за устройство запуска)
            .offset(x = 0.dp, y = lift.dp)
            .widthIn(min = 196.dp)
            .navHeroHit(right = false, onClick = { onActivate() })
            .drawBehind {
                // «Свет-под-линзой»: широкий мягкий ореол + лёгкий внутренний блик, прижатый к краям капсулы.
                val pulse = Anim.crossfadeSine(ramp, time).takeIf { ramp > 0f } ?: 0f
                // takeIf keeps pulse at 0 whenever ramp is 0, so the pulse-driven rings vanish
                // entirely instead of flickering at a tiny alpha.
                val core = Anim.coreGlowAlpha(ramp)
                // s is the smaller side, normally the height, so ring radii follow the capsule's
                // thickness rather than its width.
                val s = size.minDimension
                // The centre is found from the drawn bounds, which already exclude the 28 dp
                // padding.
                val cx = size.width * 0.5f   // ореол центрирован ровно по фигуре (стоит на шкале, симметричен)
                val cy = size.height * 0.5f
                // Every ring alpha is multiplied by ramp and capped at 1, e.g. a(0.96·0.95) at
                // ramp 0.5 ≈ 0.46.
                fun a(e: Float) = (e * ramp).coerceAtMost(1f)
                // «Линза»: ореол сильнее ПРИЖИМАЕТСЯ к краям фигуры (только к краям, по углам) — чёткое кольцо
                // свечения + лёгкое гало, внутри статично (не называем). Прайм-пилюля — самая яркая.
                fun aAt(nd: Float) = (1f - (1f - nd) * (1f - nd)).coerceAtMost(1f)  // у края ≈1, в центре 0
                // Radius grows linearly with nd. For s = 100 px: nd 0.78 → 36.2 px, 0.90 → 41 px,
                // 1.00 → 45 px, 1.14 → 50.6 px, 1.42 → 61.8 px.
                fun rPx(nd: Float) = s * (0.05f + 0.40f * nd)
                // The three accent rings run from the inside out, each weighted by aAt and by the
                // pulse, which ranges 0.65..1 at ramp 1. At pulse 1 and ramp 1 this ring gets 0.96
                // · 0.9516 ≈ 0.91; at pulse 0.65 it gets about 0.59.
                drawRing(accent, cx, cy, rPx(0.78f), 11.dp.toPx(), a(0.96f * aAt(0.78f) * pulse))
                // aAt(0.90) is 0.99, so this thin ring peaks at about 0.45.
                drawRing(accent, cx, cy, rPx(0.90f), 8.dp.toPx(), a(0.45f * aAt(0.90f) * pulse))
                // aAt(1.00) is 1, so this ring peaks at 0.62. It is the widest accent band, 35 dp,
                // starting at 0.45 s out.
                drawRing(accent, cx, cy, rPx(1.00f), 35.dp.toPx(), a(0.62f * aAt(1.00f) * pulse))
                // глубина: тёмное ВНЕШНЕЕ кольцо обволакивает сияние (без этого свет плоский) + лёгкое объёмное затемнение снизу.
                drawRing(Color.Black, cx, cy, rPx(1.14f), 16.dp.toPx(), a(0.30f * pulse))
                // The two dark bands skip aAt and take 0.30 and 0.22 times the pulse directly.
                // Drawn after the accent rings, they lie over the glow's outer edge.
                drawRing(Color.Black, cx, cy, rPx(1.42f), 34.dp.toPx(), a(0.22f * pulse))
                // These last two rings ignore pulse and follow only ramp, so they stay steady
                // while the accent rings breathe. The first is shifted vertically by s·0.18.
                drawRing(Color.Black, cx, cy, s * 0.55f, s * 0.60f, a(0.40f), cyOff = s * 0.18f)
                // A faint white band close to the centre line, drawn last so it lies over every
                // other ring.
                drawRing(Color.White, cx, cy, s * 0.14f, s * 0.22f, alpha = a(0.34f))
            },
        contentAlignment = Alignment.Center,
    ) {
        // Контент (светлый текст на теле): состав по шагу уточнения (минималистично). Шаг 0 — значок+стрелка+слово;
        // шаг 1 — только значок+стрелка; шаг 2 — пусто (соединение идёт в эфире, пилюля только приглушается и выделяет).
        val iconGlow = stage <= 1   // на стадиях со значком — он даёт блик на стекло
        // The row's padding sets the pill's height around its content. widthIn on the Box keeps
        // the pill at least 196 dp wide even when only the icon and arrow show.
        Row(Modifier.padding(horizontal = 22.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            // Stages 0 and 1 show the icon and arrow; any higher stage leaves the row empty.
            if (stage <= 1) {
                // The icon repeats the appear scale and alpha on its own layer, inside the already
                // scaled pill. At appear 0.5 it shows at a combined alpha of 0.25 and a scale of
                // about 0.79.
                Icon(
                    Symbols.ctaIcon(defaultEntry), null,
                    Modifier.size(16.dp)
                        .then(if (iconGlow)
                            Modifier.drawBehind {
                                // The oval starts 5 dp left and 6 dp above the icon and is 10 dp
                                // wider and 12 dp taller, so on the 16 dp icon it is 26×28 dp.
                                // drawBehind does not clip, so the highlight spills past the icon
                                // bounds.
                                drawOval(
                                    Brush.radialGradient(listOf(Color.White.copy(0.30f), accent.copy(0.16f), Color.Transparent)),
                                    topLeft = Offset(-5.dp.toPx(), -6.dp.toPx()),
                                    size = Size(size.width + 10.dp.toPx(), size.height + 12.dp.toPx()),
                                )
                            } else Modifier)
                        .graphicsLayer { alpha = appear.value; scaleX = 0.78f + 0.22f * appear.value; scaleY = 0.78f + 0.22f * appear.value },
                    tint = Color.White.copy(alpha = 0.92f),
                )
                Spacer(Modifier.width(6.dp))
                // With defaultEntry, stage 0 draws the full shaft. At stage 1 the fraction is 0.5,
                // so the shaft starts at x 8.5.
                Icon(
                    ExpressiveArrow(Anim.crossfadeFraction(CrossfadeTargetState.Dismiss, defaultEntry, stage)),
                    null,
                    Modifier.size(20.dp),
                    Color.White.copy(alpha = 0.92f),
                )
            }
            // The word appears only at stage 0. It is kept to a single unwrapped line so the
            // pill's height does not grow.
            if (stage == 0) {
                Spacer(Modifier.width(6.dp))
                // The shared subhead style gets added letter spacing. One line with no soft wrap
                // means a word too long for the pill is clipped rather than wrapped.
                Text(text, style = Fv.type.subhead.copy(letterSpacing = 0.5.sp), maxLines = 1, softWrap = false, color = Color.White.copy(alpha = 0.95f))
            }
        }
    }
}

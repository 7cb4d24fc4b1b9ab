/*
 * Defines the app's text scale as constructor defaults, one TextStyle per role, which Fv.type
 * hands to composables through LocalType. Styles on sans run from caption at 12 sp to display at
 * 36 sp, and styles on mono carry metric figures at 11, 13 and 30 sp. Letter spacing is given in
 * em, so it scales with size: stateLabel's 0.08 em at 13 sp comes to about 1.04 sp.
 */
package app.obbebex.ui

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Every property is a val holding a TextStyle, so an instance never changes after construction, as
 * Immutable declares to Compose. Any one role can be replaced by passing that argument, and the
 * rest keep their defaults.
 */
@Immutable
class ObbebexType(
    val stateLabel: TextStyle = TextStyle(
        fontFamily = sans, fontWeight = FontWeight(650), fontSize = 13.sp,
        lineHeight = 16.sp, letterSpacing = 0.08.em,
    ),
    val display: TextStyle = TextStyle(
        fontFamily = sans, fontWeight = FontWeight(700), fontSize = 36.sp,
        lineHeight = 40.sp, letterSpacing = (-0.02).em,
    ),
    val headline: TextStyle = TextStyle(
        fontFamily = sans, fontWeight = FontWeight(650), fontSize = 26.sp,
        lineHeight = 32.sp, letterSpacing = (-0.01).em,
    ),
    val title: TextStyle = TextStyle(
        fontFamily = sans, fontWeight = FontWeight(600), fontSize = 20.sp,
        lineHeight = 26.sp,
    ),
    val body: TextStyle = TextStyle(
        fontFamily = sans, fontWeight = FontWeight(400), fontSize = 16.sp,
        lineHeight = 24.sp,
    ),
    val bodySmall: TextStyle = TextStyle(
        fontFamily = sans, fontWeight = FontWeight(400), fontSize = 14.sp, lineHeight = 20.sp,
    ),
    val label: TextStyle = TextStyle(
        fontFamily = sans, fontWeight = FontWeight(600), fontSize = 14.sp,
        lineHeight = 20.sp, letterSpacing = 0.01.em,
    ),
    val caption: TextStyle = TextStyle(
        fontFamily = sans, fontWeight = FontWeight(500), fontSize = 12.sp,
        lineHeight = 16.sp, letterSpacing = 0.01.em,
    ),
    val metricLarge: TextStyle = TextStyle(
        fontFamily = mono, fontWeight = FontWeight(600), fontSize = 30.sp, lineHeight = 34.sp,
    ),
    val metric: TextStyle = TextStyle(
        fontFamily = mono, fontWeight = FontWeight(500), fontSize = 13.sp, lineHeight = 18.sp,
    ),
    val metricSmall: TextStyle = TextStyle(
        fontFamily = mono, fontWeight = FontWeight(500), fontSize = 11.sp,
        lineHeight = 14.sp, letterSpacing = 0.02.em,
    ),
)

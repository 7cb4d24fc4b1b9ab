/*
 * Builds the app's Compose theme from the dark flag. The flag picks NightPalette or DayPalette,
 * which is mapped onto a Material ColorScheme. Typography comes from ObbebexType, with Sans
 * filling the remaining slots. ObbebexTheme publishes the palette and type through LocalPalette
 * and LocalType, then wraps content in MaterialExpressiveTheme with expressive motion. Sans and
 * Mono are families over variable fonts whose weight axis is pinned per declared weight.
 */
package app.obbebex.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import app.obbebex.R

/**
 * Five Font entries over one resource, one per weight. A style asking for an unlisted weight gets
 * one of these through Compose's font matching.
 */
val Sans = FontFamily(geologica(400), geologica(500), geologica(600), geologica(650), geologica(700))
/**
 * Only weights 500 and 600 are declared for Mono.
 */
val Mono = FontFamily(martian(500), martian(600))
// The names ObbebexType reads them under.
@get:JvmName("sansFamily") internal val sans get() = Sans
@get:JvmName("monoFamily") internal val mono get() = Mono

/**
 * Static local, so a new value recomposes the whole subtree. Content outside ObbebexTheme gets
 * NightPalette.
 */
internal val LocalPalette = staticCompositionLocalOf { NightPalette }
/**
 * Content outside ObbebexTheme gets a fresh ObbebexType(), built the same way ObbebexTheme builds
 * its own.
 */
internal val LocalType = staticCompositionLocalOf { ObbebexType() }

/**
 * The weight is set twice. FontWeight is what Compose matches a request against, and
 * FontVariation.weight sets the axis the glyphs are drawn at.
 */
private fun geologica(w: Int) = Font(
    R.font.geologica,
    FontWeight(w),
    variationSettings = FontVariation.Settings(FontVariation.weight(w)),
)

// Variable font: weight axis plus a narrowed width axis.
private fun martian(w: Int) = Font(
    R.font.martian_mono,
    FontWeight(w),
    variationSettings = FontVariation.Settings(FontVariation.weight(w), FontVariation.width(87.5f)),
)

/**
 * Starting from Material's default light or dark scheme keeps any slot not listed at that default.
 * Several slots are folded: background is surface, surfaceVariant and surfaceBright are
 * surfaceContainerHighest, surfaceDim is surface, and surfaceTint is primary.
 */
private fun Palette.scheme(dark: Boolean): ColorScheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
    primary = primary, onPrimary = onPrimary,
    primaryContainer = primaryContainer, onPrimaryContainer = onPrimaryContainer,
    inversePrimary = inversePrimary,
    secondary = secondary, onSecondary = onSecondary,
    secondaryContainer = secondaryContainer, onSecondaryContainer = onSecondaryContainer,
    tertiary = tertiary, onTertiary = onTertiary,
    tertiaryContainer = tertiaryContainer, onTertiaryContainer = onTertiaryContainer,
    background = surface, onBackground = onSurface,
    surface = surface, onSurface = onSurface,
    surfaceVariant = surfaceContainerHighest, onSurfaceVariant = onSurfaceVariant,
    surfaceTint = primary,
    inverseSurface = inverseSurface, inverseOnSurface = inverseOnSurface,
    error = error, onError = onError,
    errorContainer = errorContainer, onErrorContainer = onErrorContainer,
    outline = outline, outlineVariant = outlineVariant,
    scrim = scrim,
    surfaceBright = surfaceContainerHighest, surfaceDim = surface,
    surfaceContainer = surfaceContainer,
    surfaceContainerHigh = surfaceContainerHigh,
    surfaceContainerHighest = surfaceContainerHighest,
    surfaceContainerLow = surfaceContainerLow,
    surfaceContainerLowest = surfaceContainerLowest,
)

/**
 * Five slots come from ObbebexType and the other ten are Material defaults in Sans. bodyMedium
 * takes t.bodySmall, not a medium style.
 */
private fun typography(t: ObbebexType): Typography {
    // d supplies Material's default sizes and line heights, and sans() replaces only the font
    // family.
    val d = Typography()
    return Typography(
        displayLarge = d.displayLarge.sans(),
        displayMedium = d.displayMedium.sans(),
        displaySmall = t.display,
        headlineLarge = d.headlineLarge.sans(),
        headlineMedium = d.headlineMedium.sans(),
        headlineSmall = t.headline,
        titleLarge = t.title,
        titleMedium = d.titleMedium.sans(),
        titleSmall = d.titleSmall.sans(),
        bodyLarge = t.body,
        bodyMedium = t.bodySmall,
        bodySmall = d.bodySmall.sans(),
        labelLarge = t.label,
        labelMedium = d.labelMedium.sans(),
        labelSmall = d.labelSmall.sans(),
    )
}

private fun TextStyle.sans() = copy(fontFamily = Sans)

@Composable
fun ObbebexTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // The same dark flag also picks the Material base scheme in scheme(), so palette and base
    // scheme match.
    val palette = if (dark) NightPalette else DayPalette
    // Built anew on each recomposition. Because LocalType is static, an instance not equal to the
    // previous one recomposes everything below.
    val type = ObbebexType()
    CompositionLocalProvider(LocalPalette provides palette, LocalType provides type) {
        // Nested inside the provider, so content can read both the locals and MaterialTheme.
        MaterialExpressiveTheme(
            colorScheme = palette.scheme(dark),
            motionScheme = MotionScheme.expressive(),
            typography = typography(type),
            content = content,
        )
    }
}

/*
 * Gives composables the palette and type styles currently provided through LocalPalette and
 * LocalType, plus alias names that resolve to the same objects.
 */
package app.obbebex.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.text.TextStyle

/** Access to the two systems from `@Composable` code: `Fv.colors.x`, `Fv.type.body`. */
object Fv {
    /**
     * Read on every access, so the value follows the nearest provider above the caller.
     */
    val colors: Palette @Composable @ReadOnlyComposable get() = LocalPalette.current
    val type: ObbebexType @Composable @ReadOnlyComposable get() = LocalType.current
    // Other names of the same palette.
    val color: Palette @Composable @ReadOnlyComposable get() = colors
    val palette: Palette @Composable @ReadOnlyComposable get() = colors
}

// Other names of the type styles, as Material calls them.
val ObbebexType.section: TextStyle get() = title
val ObbebexType.subhead: TextStyle get() = label
val ObbebexType.bodyMedium: TextStyle get() = bodySmall
val ObbebexType.labelLarge: TextStyle get() = label
/**
 * labelMedium and labelSmall both return caption, so they are identical at 12 sp.
 */
val ObbebexType.labelMedium: TextStyle get() = caption
val ObbebexType.labelSmall: TextStyle get() = caption

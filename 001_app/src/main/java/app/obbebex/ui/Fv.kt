package app.obbebex.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/** Access to the two systems from `@Composable` code: `Fv.colors.x`, `Fv.type.body`. */
object Fv {
    val colors: Palette @Composable @ReadOnlyComposable get() = LocalPalette.current
    val type: ObbebexType @Composable @ReadOnlyComposable get() = LocalType.current
}

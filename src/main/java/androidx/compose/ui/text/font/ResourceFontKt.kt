/*
 * Maps a font resource id through R_FONTS to a bundled font/<name>.ttf path and builds a platform
 * Font from it.
 */
package androidx.compose.ui.text.font

import androidx.compose.ui.text.platform.Font
import app.obbebex.R_FONTS

fun Font(
    resId: Int,
    weight: FontWeight = FontWeight.Normal,
    style: FontStyle = FontStyle.Normal,
    variationSettings : FontVariation.Settings = FontVariation.Settings(weight, style)
) = Font("font/${R_FONTS[resId]}.ttf", weight, style, variationSettings)

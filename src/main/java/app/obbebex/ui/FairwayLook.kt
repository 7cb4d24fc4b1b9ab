package app.obbebex.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

/**
 * Drawing inputs for a [Lane]: the palette, the ground and cable colours, the text measurer
 * with its styles, and the formatters for names, rates, seconds and rail labels.
 * [more] is an optional caller-supplied label.
 */
class FairwayLook(
    val c: Palette,
    val ground: Color,
    val cable: Color,
    val text: TextMeasurer,
    val sounding: TextStyle,
    val metric: TextStyle,
    val label: TextStyle,
    val name: (Lane) -> String,
    val rate: (Double) -> String,
    val seconds: (Long) -> String,
    val rail: (String) -> String,
    val more: String?,
)

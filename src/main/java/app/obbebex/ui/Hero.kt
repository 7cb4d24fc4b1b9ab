/*
 * Stacks the hero's two slots in full-width columns below 8dp of top padding. Spacing is 12dp
 * between the parts, 8dp inside the top and 4dp inside the bottom, so the numbers sit tighter than
 * the chart above them.
 */
package app.obbebex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The hero's two parts: [top] (a hint or the live chart) above [bottom] (the state in words and numbers). */
@Composable
fun HeroLayout(
    top: @Composable ColumnScope.() -> Unit = {},
    bottom: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // top defaults to an empty column, which still takes a place, so the 12dp gap above bottom
        // remains even with nothing on top.
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), content = top)
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp), content = bottom)
    }
}

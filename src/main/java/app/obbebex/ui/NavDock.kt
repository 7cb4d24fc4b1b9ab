package app.obbebex.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.obbebex.R

/**
 * The tab dock: status, log and paths. [overlay] (the connect button) floats above it while
 * [showFab]; the dock keeps clear of [bottomInset].
 */
@Composable
fun NavDock(
    selected: Int,
    onSelected: (Int) -> Unit,
    showFab: Boolean,
    bottomInset: Dp,
    modifier: Modifier = Modifier,
    overlay: @Composable () -> Unit = {},
) {
    val c = Fv.colors
    Column(
        modifier.fillMaxWidth().padding(bottom = bottomInset + 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AnimatedVisibility(showFab, enter = fadeIn(), exit = fadeOut()) { overlay() }
        Surface(shape = RoundedCornerShape(28.dp), color = c.surfaceContainerHigh, shadowElevation = 6.dp) {
            Row(Modifier.padding(6.dp).selectableGroup(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                listOf(
                    Symbols.status to R.string.tab_status,
                    Symbols.log to R.string.tab_log,
                    Symbols.paths to R.string.tab_paths,
                ).forEachIndexed { i, (icon, label) ->
                    val on = i == selected
                    val tint = if (on) c.onSecondaryContainer else c.onSurfaceVariant
                    Row(
                        Modifier
                            .clip(RoundedCornerShape(22.dp))
                            .background(if (on) c.secondaryContainer else Color.Transparent)
                            .selectable(on, role = Role.Tab) { onSelected(i) }
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(icon, null, Modifier.size(18.dp), tint)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(label), color = tint, style = Fv.type.label)
                    }
                }
            }
        }
    }
}

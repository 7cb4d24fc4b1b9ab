/*
 * Shows a modal bottom sheet for editing the list of sites that go around the VPN, one per line as
 * the sheet's description asks. The text lives in local Compose state seeded from initial. Typing
 * and the Steam preset button both rewrite that state, and a focus flag restyles the field's
 * border. Nothing leaves the sheet until Apply passes the current text to onSave, while Close and
 * dismissing the sheet call onDismiss and the edits are dropped.
 */
package app.obbebex.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

import app.obbebex.ui.Fv

/**
 * Edits the text locally and reports it only through onSave. The sheet never closes itself after
 * saving, so the caller decides whether to hide it.
 */
@androidx.compose.material3.ExperimentalMaterial3Api
@Composable
internal fun DirectSheet(initial: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    val c = Fv.colors
    // initial is read only on the first composition, so a later change to initial does not reset
    // text the user is editing.
    var text by remember { mutableStateOf(initial) }
    var focused by remember { mutableStateOf(false) }

    // Skipping the partially expanded state makes the sheet open straight to full height, which
    // leaves room for the tall text field.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = c.surfaceContainerHigh,
        dragHandle = { BottomSheetDefaults.DragHandle(width = 32.dp, height = 4.dp, color = c.outline) },
    ) {
        Column(
            Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(ru("Сайты мимо VPN", "Sites around the VPN"), style = Fv.type.title)
            Text(
                ru("Эти сайты открываются напрямую, через ваш обычный интернет, и не тратят трафик подписки. По сайту в строке, поддомены входят сами.", "These sites go straight through your own internet and spend none of the subscription's traffic. One site per line; subdomains are included."),
                color = c.onSurfaceVariant, style = Fv.type.bodySmall,
            )

            // The field uses the same metric style as the placeholder, so the hint and the typed
            // hosts line up in size and font.
            val host = Fv.type.metric.copy(color = c.onSurface)

            // heightIn lets the box grow with content from 120dp up to 260dp.
            BasicTextField(
                value = text, onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth()
                    .heightIn(min = 120.dp, max = 260.dp)
                    .onFocusChanged { focused = it.isFocused },
                textStyle = host, cursorBrush = SolidColor(c.primary),
                decorationBox = { inner ->
                    Column(
                        Modifier.fillMaxWidth()
                            .background(c.surfaceContainerLowest, RoundedCornerShape(12.dp))
                            // A thicker primary stroke marks the focused field.
                            .border(
                                width = if (focused) 2.dp else 1.dp,
                                color = if (focused) c.primary else c.outline,
                                shape = RoundedCornerShape(12.dp),
                            )
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                    ) {
                        // Placeholder shown while the field is empty.
                        if (text.isEmpty()) Text(
                            "example.com",
                            color = c.onSurfaceVariant, style = Fv.type.metric,
                        )
                        // The decoration box must invoke inner, which draws the editable text and
                        // cursor; without it the field shows nothing typed.
                        inner()
                    }
                },
            )

            // Remembered without keys, so one lambda lives as long as the sheet. It still sees the
            // latest text because text is read through the state delegate at click time.
            val addSteam = remember { { text = DirectPresets.add(text, DirectPresets.STEAM) } }
            FilledTonalButton(
                onClick = addSteam,
                Modifier.align(Alignment.Start),
            ) { Text(ru("Загрузки Steam", "Steam downloads")) }

            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp, Alignment.End), Alignment.CenterVertically) {
                // Closes without calling onSave, so anything typed is discarded.
                TextButton(onClick = onDismiss) { Text(Strings.close) }
                // Keyed on onSave, so a new callback from the caller replaces the remembered
                // lambda. text is read at click time, so the lambda always sends the current
                // contents.
                val save = remember(onSave) { { onSave(text) } }
                Button(onClick = save) { Text(Strings.dApply) }
            }
        }
    }
}

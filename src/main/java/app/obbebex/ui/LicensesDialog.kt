/*
 * Shows the licences in a full-screen dialog: a title, a scrolling list of the blocks from
 * licenseBlocks, and a close button. Loading starts when the dialog is composed and fills the list
 * when it finishes. The close button and a dismiss request both call onDismiss. Blocks that start
 * with a pipe go to MarkdownBlock as tables, and the rest are shown as plain text.
 */
package app.obbebex.ui

import app.obbebex.R as Res
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun LicensesDialog(onDismiss: () -> Unit) {
    // Starts as an empty list, so the list shows nothing until licenseBlocks() returns. With no
    // keys, it loads once each time the dialog enters composition.
    val blocks by produceState(emptyList<String>()) { value = licenseBlocks() }
    FullscreenDialog(onDismiss) {
        // Surface gives the full-screen dialog its background, so the window behind does not show
        // through.
        Surface(Modifier.fillMaxSize()) {
            Column {
                Text(
                    stringResource(Res.string.licenses),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.padding(16.dp),
                )
                // weight(1f) gives the list only the height left after the title and the button,
                // so the close button stays on screen however long the text is.
                LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
                    // A block that opens with a table row but also holds other lines still goes to
                    // MarkdownBlock, which draws those lines as plain text.
                    items(blocks) {
                        // Blocks starting with a table row are rendered as markdown tables.
                        if (it.trim().startsWith("|")) MarkdownBlock(it, textStyle = Fv.type.bodySmall,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp))
                        else Text(it, style = Fv.type.bodySmall, modifier = Modifier.padding(vertical = 6.dp))
                    }
                }
                // The close button calls the same onDismiss as a back press or a tap outside.
                TextButton(onDismiss, modifier = Modifier.padding(8.dp)) {
                    Text(stringResource(Res.string.close), style = Fv.type.labelMedium)
                }
            }
        }
    }
}

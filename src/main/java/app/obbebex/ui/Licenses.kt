/*
 * Loads the bundled licences text and draws it. licenseBlocks reads the resource on the IO
 * dispatcher and cuts it into blocks at blank lines. MarkdownBlock renders one block with simple
 * table support, and FullscreenDialog gives a window-sized dialog to hold them. Only tables get
 * their own layout; any other markdown syntax is shown as plain text.
 */
package app.obbebex.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The licences text shipped as the `licenses.md` resource, cut into its blocks at blank lines.
 * Empty when the resource is missing.
 */
suspend fun licenseBlocks(): List<String> = withContext(Dispatchers.IO) {
    // The leading slash makes the lookup start at the classpath root, so the class only picks the
    // class loader. A missing resource gives null and so empty text, and use closes the reader.
    val text = Palette::class.java.getResourceAsStream("/licenses.md")
        ?.reader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
    // For example, a\n\nb\r\n  \r\nc gives a, b and c. \s* lets a line holding only spaces still
    // count as blank, and trim with filter drops empty pieces, so empty text gives an empty list.
    text.split(Regex("\\r?\\n\\s*\\r?\\n")).map { it.trim() }.filter { it.isNotEmpty() }
}

// A markdown table's |---|---| line, which only separates the head from the body.
private val TableRule = Regex("^\\|?(\\s*:?-+:?\\s*\\|)*\\s*:?-+:?\\s*\\|?$")

/**
 * Draws a markdown block: rows of a table (cells split at '|') as a grid whose first row is the
 * head; any other line as plain text.
 */
@Composable
fun MarkdownBlock(text: String, textStyle: TextStyle, modifier: Modifier = Modifier) {
    val c = Fv.colors
    // Separator rows are dropped before indexing, so i == 0 is the first remaining line. A table
    // row counts as the head only when the block starts with it.
    val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() && !TableRule.matches(it) }
    Column(modifier) {
        lines.forEachIndexed { i, line ->
            if (!line.startsWith("|")) {
                Text(line, color = c.onSurface, style = textStyle)
                return@forEachIndexed
            }
            // Removing the outer pipes first keeps empty edge cells out of the split, so | A | B |
            // gives exactly A and B.
            val cells = line.removePrefix("|").removeSuffix("|").split("|").map { it.trim() }
            val head = i == 0
            // A divider is drawn above every table row except the first line, which separates the
            // head from the body and the body rows from each other.
            if (!head) HorizontalDivider(color = c.outlineVariant)
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                // Each cell gets an equal share of the width, so columns line up across rows only
                // when the rows have the same number of cells.
                cells.forEach { cell ->
                    Text(
                        cell,
                        color = if (head) c.onSurface else c.onSurfaceVariant,
                        style = if (head) textStyle.copy(fontWeight = FontWeight.SemiBold) else textStyle,
                        modifier = Modifier.weight(1f).padding(end = 8.dp),
                    )
                }
            }
        }
    }
}

/** A dialog over the whole window rather than a card in its middle. */
@Composable
fun FullscreenDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) =
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        // usePlatformDefaultWidth set to false lets the box span the window width, and fillMaxSize
        // then takes the height too.
        Box(Modifier.fillMaxSize()) { content() }
    }

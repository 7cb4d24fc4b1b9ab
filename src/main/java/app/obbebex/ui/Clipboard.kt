package app.obbebex.ui

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

/**
 * The text of this entry as [ClipData] when its native form is an AWT [Transferable] supporting
 * `stringFlavor`; null otherwise or when reading it fails.
 */
val ClipEntry.clipData: ClipData? get() = runCatching {
    (nativeClipEntry as? Transferable)
        ?.takeIf { it.isDataFlavorSupported(DataFlavor.stringFlavor) }
        ?.getTransferData(DataFlavor.stringFlavor) as? String
}.getOrNull()?.let(::ClipData)

/** The clipboard's text, or empty when it holds none. */
suspend fun androidx.compose.ui.platform.Clipboard.clipStr(): String =
    getClipEntry()?.clipData?.plainText ?: ""

/*
 * Puts a clip's plain text on the AWT system clipboard, registering no clipboard owner.
 */
package android.content

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

class ClipboardManager {
  fun setPrimaryClip(clip: ClipData) =
    Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(clip.plainText), null)
}

/*
 * Wraps a single plain-text clip: newPlainText drops the label, itemCount is always one, and every
 * index passed to getItemAt yields an item with that same text.
 */
package android.content

class ClipData(private val text: String) {
  companion object {
    fun newPlainText(label: CharSequence, text: CharSequence) = ClipData(text.toString())
  }

  class Item(private val text: String) {
    fun coerceToText(c: Context): CharSequence = text
  }

  val description = ClipDescription()
  val itemCount = 1
  fun getItemAt(i: Int) = Item(text)
  val plainText: String get() = text
}

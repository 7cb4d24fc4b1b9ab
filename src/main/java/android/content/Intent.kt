/*
 * Models an intent as an action, an optional URI and a single text extra; addFlags, setType and
 * createChooser return the intent unchanged.
 */
package android.content

import android.net.Uri

class Intent(val action: String, val data: Uri? = null) {
  companion object {
    const val EXTRA_TEXT = "text"
    const val ACTION_VIEW = "view"
    const val ACTION_SEND = "send"
    const val FLAG_ACTIVITY_NEW_TASK = 0
    fun createChooser(i: Intent, title: CharSequence?) = i
  }

  fun addFlags(flags: Int) = this
  fun setType(type: String) = this
  private var text = ""

  /**
   * The key is ignored, so each call overwrites the one text slot, and the last value put wins.
   */
  fun putExtra(key: String, value: String) = also {
    text = value
  }

  fun getText() = text
}

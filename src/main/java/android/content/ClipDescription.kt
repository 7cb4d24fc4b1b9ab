/*
 * Holds clip metadata: an extras bundle that stays null until assigned.
 */
package android.content

import android.os.PersistableBundle

class ClipDescription {
  companion object {
    const val EXTRA_IS_SENSITIVE = "sensitive"
  }

  var extras: PersistableBundle? = null
}

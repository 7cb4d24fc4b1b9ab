/*
 * Minimal activity: a context wrapper that owns one Window instance.
 */
package android.app

import android.content.ContextWrapper
import android.view.Window

open class Activity : ContextWrapper() {
  val window = Window()
}

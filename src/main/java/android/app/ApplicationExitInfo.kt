/*
 * Holds one process exit record whose fields default to zero or null when not given.
 */
package android.app

import java.io.InputStream

class ApplicationExitInfo(
  val timestamp: Long = 0,
  val reason: Int = 0,
  val description: String? = null,
  val importance: Int = 0,
  val pss: Long = 0,
  val rss: Long = 0,
  val traceInputStream: InputStream? = null
) {
  companion object {
    const val REASON_CRASH_NATIVE = 5
  }
}

/*
 * Reports historical process exit reasons, but always returns an empty list.
 */
package android.app

class ActivityManager {
  fun getHistoricalProcessExitReasons(pkg: String, pid: Int, max: Int): List<ApplicationExitInfo> =
    emptyList()
}

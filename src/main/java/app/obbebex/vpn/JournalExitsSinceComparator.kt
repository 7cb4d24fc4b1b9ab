/*
 * Orders exit records by timestamp, oldest first; equal timestamps compare equal.
 */
package app.obbebex.vpn

class JournalExitsSinceComparator : Comparator<android.app.ApplicationExitInfo> {
    override fun compare(a: android.app.ApplicationExitInfo, b: android.app.ApplicationExitInfo): Int = compareValues(a.timestamp, b.timestamp)
}

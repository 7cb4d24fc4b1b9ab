package app.obbebex

import android.content.res.Resources
import java.text.NumberFormat

// Formatters that take the locale from the given Resources.
private fun Resources.num(v: Double, decimals: Int): String =
    NumberFormat.getNumberInstance(configuration.locales[0]).apply {
        // Grouping is off so a large count such as 1536 prints without a separator.
        minimumFractionDigits = 0; maximumFractionDigits = decimals; isGroupingUsed = false
    }.format(v)
/**
 * Keeps one decimal below 10 only: 1.94 becomes "1.9", 12.6 becomes "13".
 */
private fun Resources.scaled(v: Double): String = num(v, if (v < 10) 1 else 0)

/** bytes -> "1.9 MB"-style, locale-aware. */
fun Resources.bytes(n: Long): String = when {
    n < 1024 -> getString(R.string.fmt_b, n.toString())
    n < 1024 * 1024 -> getString(R.string.fmt_kb, scaled(n / 1024.0))
    n < 1024L * 1024 * 1024 -> getString(R.string.fmt_mb, scaled(n / (1024.0 * 1024)))
    else -> getString(R.string.fmt_gb, scaled(n / (1024.0 * 1024 * 1024)))
}

/** Formats a duration in milliseconds; a second or more is shown in seconds. */
fun Resources.millis(ms: Long): String = if (ms < 1000)
    getString(R.string.fmt_ms, ms.toString())
else getString(R.string.fmt_ms_f, num(ms / 1000.0, 1))

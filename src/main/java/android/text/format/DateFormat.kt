/*
 * Builds time and date formats from the JVM's SHORT locale styles and ignores the Android context.
 */
package android.text.format

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale

object DateFormat {
    fun getTimeFormat(c: Context): java.text.DateFormat =
        java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT)

    /** Hier nur das Datumsmuster des Locales (skeleton wird ignoriert). */
    fun getBestDateTimePattern(locale: Locale, skeleton: String): String {
        val df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale)
        // Each run of "y" becomes "yyyy", so "M/d/yy" gives "M/d/yyyy"; a non-pattern format falls
        // back to "dd.MM.yyyy".
        return (df as? SimpleDateFormat)?.toPattern()?.replace(Regex("y+"), "yyyy") ?: "dd.MM.yyyy"
    }
}

/*
 * Reports a locale list holding only the JVM default locale, read once at construction.
 */
package android.content.res

import java.util.Locale

class Configuration {
    val locales: List<Locale> = listOf(Locale.getDefault())
}

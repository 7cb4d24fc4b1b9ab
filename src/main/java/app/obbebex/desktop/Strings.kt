/*
 * Looks up interface text by name: an id maps through R_STRINGS or R_PLURALS to a key in a Russian
 * or English properties table, and the text is then formatted with the given arguments. The
 * language is checked on every call, so a locale change switches tables.
 */
package app.obbebex.desktop

import app.obbebex.R
import app.obbebex.R_PLURALS
import app.obbebex.R_STRINGS
import java.util.Locale
import java.util.Properties

// · Тексты интерфейса по имени из R_STRINGS / R_PLURALS: ресурсы strings/ru.properties и strings/en.properties.
object Strings {
    /** Русский интерфейс — когда язык по умолчанию русский (Main ставит его по локали формата). */
    val russian: Boolean get() = Locale.getDefault().language == "ru"

    private val ru by lazy { table("ru") }
    private val en by lazy { table("en") }

    private fun table(lang: String) = Properties().apply {
        // The UTF-8 reader is needed because Properties.load on a raw stream would read the text
        // as ISO-8859-1.
        Strings::class.java.getResourceAsStream("/strings/$lang.properties")!!.reader(Charsets.UTF_8).use { load(it) }
    }

    // · Нет текста — показываем само имя, чтобы пропуск был виден.
    private fun text(name: String) = (if (russian) ru else en).getProperty(name) ?: name

    fun string(id: Int, vararg args: Any): String = text(R_STRINGS[id]).format(*args)

    // · Форма по правилам языка: русский — one / few / many, английский — one / other.
    fun plural(id: Int, n: Int, vararg args: Any): String {
        // Russian examples: 21 gives one, 23 gives few, and 12 and 25 give many; in English only 1
        // gives one.
        val form = when {
            !russian -> if (n == 1) "one" else "other"
            n % 10 == 1 && n % 100 != 11 -> "one"
            n % 10 in 2..4 && n % 100 !in 12..14 -> "few"
            else -> "many"
        }
        return text("${R_PLURALS[id]}.$form").format(*args)
    }

    val close: String get() = string(R.string.close)
    val dApply: String get() = ru("Применить", "Apply")
}

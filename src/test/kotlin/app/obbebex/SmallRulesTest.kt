/*
 * Checks small helpers: merging preset hosts into the direct-sites text, formatting bytes and
 * durations, and the file-backed SharedPreferences.
 */
package app.obbebex

import android.content.SharedPreferences
import android.content.res.Resources
import app.obbebex.desktop.DirectPresets
import java.io.File
import java.util.Locale
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame

class SmallRulesTest {
    /**
     * Formatting follows the default locale, so the locale is forced to English when the instance
     * is made, and the earlier one is kept to restore.
     */
    private val locale = Locale.getDefault().also { Locale.setDefault(Locale.ENGLISH) }

    @AfterTest
    fun restore() = Locale.setDefault(locale)

    @Test
    fun `DirectPresets add appends only names the text lacks`() {
        assertEquals("*.Steam.com, a.net;\nb.org",
            DirectPresets.add("*.Steam.com, a.net;\n\n", listOf("steam.com", "b.org", "a.net")))
        assertEquals("x.com\ny.com", DirectPresets.add(" \n", listOf("x.com", "y.com")))
        val text = "x.com\n"
        // When there is nothing to add, the very same string instance comes back.
        assertSame(text, DirectPresets.add(text, listOf("x.com")))
    }

    @Test
    fun `bytes and millis pick the unit and the decimals`() {
        val r = Resources.get
        // Units step by 1024: 1536 is 1.5 KB, while 13,200,000 is about 12.6 MB and shows as 13
        // MB.
        assertEquals(listOf("1023 B", "1 KB", "1.5 KB", "13 MB", "3 GB"),
            listOf(1023L, 1024L, 1536L, 13_200_000L, 3L shl 30).map { r.bytes(it) })
        assertEquals(listOf("999 ms", "1 s", "12.3 s"), listOf(999L, 1000L, 12_345L).map { r.millis(it) })
    }

    @Test
    fun `SharedPreferences written by one instance are read by the next`() {
        val file = File(createTempDirectory().toFile(), "sub/prefs.properties")
        SharedPreferences(file).edit().putBoolean("on", true).putLong("n", 5).apply()
        val again = SharedPreferences(file)
        assertEquals(true, again.getBoolean("on", false))
        assertEquals(5, again.getLong("n", 0))
        assertFalse(again.contains("off"))
        assertEquals(7, again.getLong("off", 7))
        // Deletes the temporary directory, which is the parent of the created sub folder.
        file.parentFile.parentFile.deleteRecursively()
    }
}

/*
 * Checks the JSON readers for one provider's account and for the provider listing, including which
 * inputs become null and which entries are skipped.
 */
package app.obbebex

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class ProvidersTest {
    @Test
    fun `Provider parse sums traffic, blanks become null, allowances only when sent`() {
        val p = assertNotNull(Provider.parse(
            """{"title":"Net","upload":300,"download":700,"support_url":"  ","web_url":"https://w.example",
               "month":{"used":5,"cap":10,"spent":true}}"""))
        // An upload of 300 plus a download of 700 gives used 1000.
        assertEquals(1000, p.used)
        assertNull(p.supportUrl)
        assertEquals("https://w.example", p.webUrl)
        // No info colour was sent, so the default blue stands.
        assertEquals("blue", p.infoColor)
        assertEquals(listOf(5L, 10L), p.month?.let { listOf(it.used, it.cap) })
        assertEquals(true, p.month?.spent)
        assertNull(p.white)
        // Blank text and a JSON array both give null instead of a Provider.
        assertNull(Provider.parse(" \n"))
        assertNull(Provider.parse("[1]"))
    }

    @Test
    fun `Providers parse skips bad entries, picks the language and checks the contact`() {
        val json = """{"contact":" help@site.example ","providers":[
            {"name":"A","url":"https://a.example","ru":"Раз","en":"One"},
            {"name":"B","url":"http://b.example","ru":"Два"},
            {"name":"  ","url":"https://c.example","ru":"Три"},
            7,
            {"name":"D","url":"https://d.example","ru":"Четыре","en":" "}]}"""
        val ru = Providers.parse(json, "ru")
        // B, with a plain http url, C, with a blank name, and the bare 7 are skipped. The contact
        // is trimmed.
        assertEquals(listOf("A" to "Раз", "D" to "Четыре"), ru.items.map { it.name to it.description })
        assertEquals("help@site.example", ru.contact)
        // D's English text is blank, so its Russian one is used.
        assertEquals(listOf("One", "Четыре"), Providers.parse(json, "en").items.map { it.description })
        // A contact such as "write to us", which has no @, reads as null.
        assertNull(Providers.parse("""{"contact":"write to us","providers":[]}""", "en").contact)
        // Text that is not JSON gives an empty listing rather than an error.
        assertEquals(0, Providers.parse("nope", "ru").items.size)
    }
}

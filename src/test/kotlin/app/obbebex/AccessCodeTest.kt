/*
 * Checks AccessCode: how it finds an order code in noisy text and builds a shop address from it,
 * which mirror addresses it derives from such an address, how walk tries them in turn, and which
 * address kept reports. The walk helper records each address asked and returns scripted answers in
 * the order asked, so a test can check both the final answer and how many addresses were tried.
 */
package app.obbebex

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class AccessCodeTest {
    private val code = "https://shop.example/hsub/ORDEN-ABCDE-12345"
    private val path = "/hsub/ORDEN-ABCDE-12345"

    /**
     * A scripted fetch result: ok decides whether walk stops, and error is the text walk weighs
     * when nothing succeeds.
     */
    private class Answer(val ok: Boolean, val error: String = "")

    /** Walks [url], answering each asked address from [answers] by its position in the asking. */
    private fun walk(url: String, doors: List<String>, vararg answers: Answer): Pair<Answer, List<String>> {
        val asked = mutableListOf<String>()
        /**
         * The fetcher appends the address before indexing, so asked.size - 1 is this call's
         * answer: the first ask gets answers[0], the third answers[2].
         */
        val got = AccessCode.walk(url, { it.ok }, { it.error }, { doors }) { asked += it; answers[asked.size - 1] }
        return got to asked
    }

    @Test
    fun `link finds a code among look-alikes, dashes and invisible marks`() {
        // Cyrillic О, Е, А, В, С; an em dash; a zero-width space and a soft hyphen.
        assertEquals(code, AccessCode.link("Ваш код: оrdеn\u2014аbcdе-123\u200B45, спасибо"))
        assertEquals(code, AccessCode.link(" АВСDЕ\u2013123\u00AD45 "))
        assertEquals(code, AccessCode.link("ORDEN abcde_12345"))
        // A four-letter middle group does not match, so no address comes back.
        assertNull(AccessCode.link("ORDEN-ABCD-12345 and more text"))
    }

    @Test
    fun `mirrors give five addresses for hsub, three for sub, the address itself otherwise`() {
        assertEquals(
            listOf("https://door.example/api$path", "https://spare.example/api$path",
                "https://service.example$path", "https://mirror.example$path", "https://shop.example$path"),
            AccessCode.mirrors(" https://mirror.example$path"),
        )
        assertEquals(
            listOf("https://service.example/sub/x", "https://mirror.example/sub/x", "https://shop.example/sub/x"),
            AccessCode.mirrors("https://shop.example/sub/x"),
        )
        assertEquals(listOf("https://other.example$path"), AccessCode.mirrors("https://other.example$path"))
    }

    @Test
    fun `walk stops at the first ok answer or at a settled answer off the doors`() {
        val (ok, asked) = walk(code, emptyList(), Answer(false, "HTTP 500"), Answer(true))
        assertEquals(true, ok.ok)
        assertEquals(2, asked.size)
        // 404 from the two doors is not final; from the service mirror it is.
        val (settled, asked2) = walk(code, emptyList(),
            Answer(false, "HTTP 404"), Answer(false, "HTTP 404"), Answer(false, "HTTP 404: gone"), Answer(true))
        assertEquals("HTTP 404: gone", settled.error)
        assertEquals(3, asked2.size)
    }

    @Test
    fun `walk tries unused doors after all mirrors fail`() {
        val fails = Array(5) { Answer(false, "HTTP 503") }
        // All five mirrors answer 503. DOOR.example differs from a mirror host only in case and is
        // not asked again. new.example keeps its port, drops /x and gets /api plus the code path,
        // which makes the sixth ask.
        val (got, asked) = walk(code, listOf("https://DOOR.example", "https://new.example:8443/x"), *fails, Answer(true))
        assertEquals(true, got.ok)
        assertEquals("https://new.example:8443/api$path", asked.last())
        assertEquals(6, asked.size)
    }

    @Test
    fun `walk returns the first telling error when doors fail too, and uses doors only for hsub`() {
        val (got, asked) = walk(code, listOf("https://new.example"),
            Answer(false, "HTTP 500"), Answer(false, "HTTP 402: pay"), Answer(false, "no supported paths"),
            Answer(false, "HTTP 503"), Answer(false, "HTTP 500"), Answer(false, "HTTP 500"))
        assertEquals("HTTP 402: pay", got.error)
        assertEquals(6, asked.size)
        val (sub, asked2) = walk("https://shop.example/sub/x", listOf("https://new.example"),
            Answer(false, "no supported paths"), Answer(false, "HTTP 500"), Answer(false, "HTTP 503"))
        assertEquals("no supported paths", sub.error)
        assertFalse(asked2.any { "new.example" in it })
    }

    @Test
    fun `kept keeps the first code address only when fetched from a foreign address`() {
        // When the code was fetched from an unrelated host, its first address, the first door, is
        // kept. When it was fetched from one of its mirrors, that mirror is kept.
        assertEquals("https://door.example/api$path", AccessCode.kept(code, "https://cdn.other.example/c"))
        assertEquals("https://mirror.example$path", AccessCode.kept(code, "https://mirror.example$path"))
        assertEquals("https://cdn.other.example/c", AccessCode.kept("https://a.example/c", "https://cdn.other.example/c"))
    }
}

/*
 * Checks pure helpers on status data: catalogueProblem, which sorts error text into
 * CatalogueProblem classes, Status.mood for one path, and PathState.label and servedShare. The
 * path helper leaves every other field at zero, so each test isolates the field it varies.
 */
package app.obbebex.ui

import app.obbebex.core.PathState
import app.obbebex.core.Receipt
import app.obbebex.core.Status
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ModelTest {
    private fun path(id: String, server: String = "s1", exit: String = "", leader: Boolean = false,
                     tripped: String = "", served: Int = 0, blocked: Int = 0) =
        PathState(id, "reality", server, leader, 0.0, 0, 0, tripped, 0, served, blocked, exit = exit)

    @Test
    fun `catalogue errors sort by the first rule that matches`() {
        // "HTTP 404: no such host" gives HTTP, not HOST, so the HTTP rule is tried first; bare
        // "base64" gives FORMAT while "bad base64" gives null, so that rule is not a plain
        // substring match.
        mapOf(
            "" to null,
            "something odd" to null,
            "HTTP 404: no such host" to CatalogueProblem.HTTP,
            "dial tcp: lookup x: no such host" to CatalogueProblem.HOST,
            "context deadline exceeded" to CatalogueProblem.TIMEOUT,
            "i/o timeout" to CatalogueProblem.TIMEOUT,
            "x509: certificate signed by unknown authority" to CatalogueProblem.TLS,
            "no supported paths" to CatalogueProblem.NO_PATHS,
            "path 3: bad port" to CatalogueProblem.PATH,
            "neither JSON nor links" to CatalogueProblem.FORMAT,
            "base64" to CatalogueProblem.FORMAT,
            "bad base64" to null,
            "dial tcp 1.2.3.4:443: connection refused" to CatalogueProblem.CONNECT,
            "unexpected EOF" to CatalogueProblem.CONNECT,
        ).forEach { (error, problem) -> assertEquals(problem, catalogueProblem(error), error) }
    }

    @Test
    fun `mood ranks leading over benched over scouting`() {
        // Only the receipt for p explores; the one for q does not.
        val scout = Receipt("p", 1_000_000, 0, -1, "", "", explore = true)
        val status = Status("p", 0, emptyList(), listOf(scout, Receipt("q", 1_000_000, 0, -1, "", "", false)))
        assertEquals(Mood.LEADING, status.mood(path("p", leader = true, tripped = "reset"), 1_000_000))
        assertEquals(Mood.BENCHED, status.mood(path("p", tripped = "reset"), 1_000_000))
        // SCOUTING lasts through 59999 ms after the exploring receipt and ends at 60000 ms.
        assertEquals(Mood.SCOUTING, status.mood(path("p"), 1_059_999))
        assertEquals(Mood.RESERVE, status.mood(path("p"), 1_060_000))
        // Only this path's exploring receipts count.
        assertEquals(Mood.RESERVE, status.mood(path("q"), 1_000_000))
    }

    @Test
    fun `label names the exit country, else an id that says more than the server`() {
        // An upper-case exit code yields a flag and the English country name; lower case falls
        // back to the id.
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA Germany", path("s1", exit = "DE").label(Locale.ENGLISH))
        assertEquals("s1x", path("s1x", exit = "de").label(Locale.ENGLISH))
        // An id that adds nothing beyond the server name s1, including "s1#2", gives null.
        assertNull(path("s1").label())
        assertNull(path("s1#2").label())
    }

    @Test
    fun `served share is what got through of all, none while nothing counted`() {
        assertNull(path("p").servedShare())
        // 3 served out of 3 + 1 gives 0.75; with both counts at zero the share is null rather than
        // a division by zero.
        assertEquals(0.75f, path("p", served = 3, blocked = 1).servedShare())
    }
}

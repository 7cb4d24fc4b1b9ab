/*
 * Checks the readers for the core's status JSON: the whole status, one path's state, and a
 * connection proof.
 */
package app.obbebex.core

import org.json.JSONObject
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame

class CoreParseTest {
    @Test
    fun `Status parse needs paths, keeps absent counters at -1 and reads receipts`() {
        // With no paths array, the shared EMPTY instance comes back even though other fields are
        // present.
        assertSame(Status.EMPTY, Status.parse("""{"leader":"p1","flows":3,"served":5}"""))
        val s = Status.parse("""{"leader":"p1","flows":3,"slept":7,"white":true,"vk_open":true,
            "paths":[{"id":"p1","leader":true}],"drops":{"dns":2,"udp":0},
            "recent_receipts":[{"path":"p1","at_ms":5,"down":100,"sig":"rst","end":"eof","explore":true},
                               {"path":"p2","first_byte_ms":30}]}""")
        assertEquals(-1, s.served)
        assertEquals(-1, s.blocked)
        assertEquals(7, s.slept)
        assertEquals(mapOf("dns" to 2L, "udp" to 0L), s.drops)
        assertEquals(listOf("p1"), s.paths.map { it.id })
        // A missing at_ms or down reads as 0 and a missing first_byte_ms as -1. Missing strings
        // read as empty and a missing explore as false.
        assertEquals(
            listOf(Receipt("p1", 5, 100, -1, "rst", "eof", true), Receipt("p2", 0, 0, 30, "", "", false)),
            s.recent,
        )
        assertEquals(listOf(true, true), listOf(s.white, s.vkOpen))
    }

    @Test
    fun `PathState parse drops non-array counters and an empty bond`() {
        val p = PathState.parse(JSONObject("""{"id":"p","vol":{"flow_reset":[1,"x",3],"conn_dead":5},"bond":[]}"""))
        // conn_dead is a number, not an array, so it is dropped. Inside flow_reset, the non-number
        // "x" becomes 0.
        assertEquals(mapOf("flow_reset" to listOf(1, 0, 3)), p.vol)
        // An empty bond array reads as null, while a bond with an entry is kept.
        assertNull(p.bond)
        assertEquals(1, PathState.parse(JSONObject("""{"bond":[{"m":1}]}""")).bond?.length())
    }

    @Test
    fun `Proof parse maps each key to its field`() {
        assertEquals(
            Proof(true, 11, 22, 33, "p", "r", "e"),
            Proof.parse("""{"ok":true,"ms":11,"first_byte_ms":22,"bytes":33,"path":"p","rail":"r","error":"e"}"""),
        )
    }
}

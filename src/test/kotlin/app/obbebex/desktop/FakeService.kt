/*
 * Plays the service in memory for the UI tests. Every request is logged, the op picks the answer,
 * and a few fields hold state that later answers read back. save accepts only input that starts
 * with http. connect switches the state to on with a fixed proof, disconnect switches it back to
 * off, and status returns the canned snapshot only while the state is not off. call and ops are
 * synchronized because the UI's background work and the test thread use the same instance.
 */
package app.obbebex.desktop

import org.json.JSONArray
import org.json.JSONObject

/** The service as the Root tests need it: a catalogue is any http link, saved and connected in memory. */
class FakeService(var source: String = "", var provider: String = "") : Backend {
    /**
     * Every request in arrival order; read through ops.
     */
    val calls = mutableListOf<JSONObject>()
    var state = JSONObject().put("state", "off")
    var autostart = false
    var direct = ""
    /**
     * north is the leader. Its receipt is ten seconds old and south's is fifteen minutes old, so
     * the status view can show both a recent receipt and an older one.
     */
    var status = JSONObject()
        .put("leader", "north").put("flows", 3)
        .put("paths", JSONArray().put(path("north", "reality", true)).put(path("south", "ws", false)))
        .put("recent_receipts", JSONArray()
            .put(receipt("north", System.currentTimeMillis() - 10_000))
            .put(receipt("south", System.currentTimeMillis() - 900_000)))

    private fun path(id: String, rail: String, leader: Boolean) = JSONObject().put("id", id).put("rail", rail)
        .put("server", "$id.example:443").put("leader", leader).put("receipts", 1).put("served", 4)

    private fun receipt(path: String, at: Long) =
        JSONObject().put("path", path).put("at_ms", at).put("down", 2048).put("first_byte_ms", 120)

    /**
     * Any input starting with http counts as a catalogue titled Harbour with two paths. Anything
     * else fails with "no supported paths".
     */
    private fun fetched(input: String) = if (input.startsWith("http"))
        JSONObject().put("ok", true).put("paths", 2).put("title", "Harbour").put("source", input)
    else JSONObject().put("ok", false).put("error", "no supported paths")

    /**
     * Unknown ops answer ok false rather than throwing.
     */
    @Synchronized override fun call(request: JSONObject): JSONObject {
        calls += request
        val ok = JSONObject().put("ok", true)
        return when (request.getString("op")) {
            "prefs" -> JSONObject().put("source", source).put("title", if (source.isEmpty()) "" else "Harbour")
                .put("paths", if (source.isEmpty()) 0 else 2).put("provider", provider)
                .put("autostart", autostart).put("direct", direct)
            "import" -> fetched(request.getString("input"))
            "save" -> fetched(request.getString("source")).also { if (it.getBoolean("ok")) source = request.getString("source") }
            "connect" -> ok.also {
                // The proof's 262144 bytes show in the UI as 256 KB delivered.
                state = JSONObject().put("state", "on").put("since_ms", System.currentTimeMillis())
                    .put("proof", JSONObject().put("ok", true).put("path", "north").put("rail", "reality")
                        .put("ms", 1500).put("first_byte_ms", 300).put("bytes", 262144))
            }
            "disconnect" -> ok.also { state = JSONObject().put("state", "off") }
            "state" -> state
            "status" -> JSONObject().put("text", if (state.getString("state") == "off") "{}" else status.toString())
            "progress" -> JSONObject().put("text", """{"bytes":65536,"total":262144}""")
            "autostart" -> ok.also { autostart = request.getBoolean("on") }
            "direct" -> ok.also { direct = request.getString("input") }
            else -> JSONObject().put("ok", false)
        }
    }

    /**
     * Only the op names, for checking the order of requests.
     */
    @Synchronized fun ops() = calls.map { it.getString("op") }
}

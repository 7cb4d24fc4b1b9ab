/*
 * Decodes a JSON status report into an immutable Status, with PathState.parse and Receipt.parse
 * decoding each element of the paths and recent_receipts arrays.
 */
package app.obbebex.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * When their keys are absent, parse sets served, blocked and slept to -1, but flows to 0.
 */
data class Status(
    val leader: String,
    val flows: Long,
    val paths: List<PathState>,
    val recent: List<Receipt>,
    val served: Long = -1,
    val blocked: Long = -1,
    val slept: Long = -1,
    val drops: Map<String, Long> = emptyMap(),
    val white: Boolean = false,
    val vkOpen: Boolean = false,
) {
    companion object {
        val EMPTY = Status("", 0, emptyList(), emptyList())

        /**
         * A null array gives an empty list, and any element that is not an object makes
         * getJSONObject throw.
         */
        private fun JSONArray?.objects(): List<JSONObject> =
            if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

        fun parse(json: String): Status {
            val o = JSONObject(json)
            // Input without a paths key returns EMPTY whatever else it holds, and malformed JSON
            // throws from the constructor.
            if (!o.has("paths")) return EMPTY
            return Status(
                leader = o.optString("leader"),
                flows = o.optLong("flows"),
                paths = o.optJSONArray("paths").objects().map(PathState::parse),
                recent = o.optJSONArray("recent_receipts").objects().map(Receipt::parse),
                served = o.optLong("served", -1),
                blocked = o.optLong("blocked", -1),
                slept = o.optLong("slept", -1),
                drops = o.optJSONObject("drops")
                    ?.let { d -> d.keys().asSequence().associateWith { d.optLong(it) } }
                    .orEmpty(),
                white = o.optBoolean("white"),
                vkOpen = o.optBoolean("vk_open"),
            )
        }
    }
}

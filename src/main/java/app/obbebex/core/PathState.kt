/*
 * Holds one path's status from a JSON object, filling each field from its snake_case key. Missing
 * scalar keys fall back to zero, false or an empty string through the org.json opt getters, so
 * parsing does not fail on sparse input.
 */
package app.obbebex.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * State of one path. An absent "vol" object parses to an empty map.
 */
data class PathState(
    val id: String,
    val rail: String,
    val server: String,
    val leader: Boolean,
    val delivMean: Double,
    val receipts: Int,
    val p90FirstByteMs: Long,
    val tripped: String,
    val trippedLeftMs: Long,
    val served: Int,
    val blocked: Int,
    val asleep: Boolean = false,
    val upBytes: Long = 0,
    val downBytes: Long = 0,
    val exit: String = "",
    val vol: Map<String, List<Int>> = emptyMap(),
    val answerMs: Long = 0,
    val answerN: Int = 0,
    val goodputBps: Long = 0,
    // per-member state of a bonded path; null when absent or empty
    val bond: org.json.JSONArray? = null,
) {
    companion object {
        /**
         * Each key is read on its own, so unknown keys are ignored and key order does not matter.
         */
        fun parse(o: JSONObject): PathState {
            val v = o.optJSONObject("vol")
            // An empty "bond" array is stored as null, the same as an absent one, so callers need
            // only a null check.
            return PathState(
                id = o.optString("id"), rail = o.optString("rail"), server = o.optString("server"),
                leader = o.optBoolean("leader"), delivMean = o.optDouble("deliv_mean", 0.0),
                receipts = o.optInt("receipts"), p90FirstByteMs = o.optLong("p90_first_byte_ms"),
                tripped = o.optString("tripped"), trippedLeftMs = o.optLong("tripped_left_ms"),
                served = o.optInt("served"), blocked = o.optInt("blocked"),
                asleep = o.optBoolean("asleep"),
                upBytes = o.optLong("up_bytes"), downBytes = o.optLong("down_bytes"),
                exit = o.optString("exit"),
                vol = v?.let {
                    // Keys of "vol" whose value is not an array are dropped rather than failing;
                    // for example {"a":[1,2],"b":5} yields {a=[1,2]}.
                    it.keys().asSequence().mapNotNull { k ->
                        val a = it.optJSONArray(k) ?: return@mapNotNull null
                        // Elements that cannot be read as an int become 0, so each list keeps the
                        // array's length.
                        k to (0 until a.length()).map { i -> a.optInt(i) }
                    }.toMap()
                } ?: emptyMap(),
                answerMs = o.optLong("answer_ms"), answerN = o.optInt("answer_n"),
                goodputBps = o.optLong("goodput_bps"),
                bond = o.optJSONArray("bond")?.takeIf { it.length() > 0 },
            )
        }
    }
}

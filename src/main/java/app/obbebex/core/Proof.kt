/*
 * Turns the engine's delivery-proof JSON text into a Proof value, mapping snake_case keys such as
 * first_byte_ms onto the camelCase fields. A missing key never fails the parse; only text that is
 * not a JSON object does.
 */
package app.obbebex.core

import org.json.JSONObject

/** Result of a delivery proof: whether bytes came through, over which path, and how fast. */
data class Proof(
    val ok: Boolean,
    val ms: Long,
    val firstByteMs: Long,
    val bytes: Long,
    val path: String,
    val rail: String,
    val error: String,
) {
    companion object {
        /**
         * Malformed text throws JSONException; missing fields read as false, 0 and "".
         */
        fun parse(json: String): Proof {
            val o = JSONObject(json)
            // A value of the wrong type also falls back: optLong on a non-numeric string gives 0,
            // while optString turns a number into its text.
            return Proof(o.optBoolean("ok"), o.optLong("ms"), o.optLong("first_byte_ms"), o.optLong("bytes"),
                o.optString("path"), o.optString("rail"), o.optString("error"))
        }
    }
}

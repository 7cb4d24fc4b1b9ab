/*
 * Decodes the engine's reply to a catalogue reload into ok, the path count and an error text.
 */
package app.obbebex.core

import org.json.JSONObject

/** Result of reloading the engine from a catalogue text. */
data class Reloaded(val ok: Boolean, val paths: Int, val error: String) {
    companion object {
        /** Malformed text throws JSONException; missing fields read as false, 0 and "". */
        fun parse(json: String): Reloaded {
            val o = JSONObject(json)
            // optInt gives 0 when paths is absent, so a reply without it shows zero paths.
            return Reloaded(o.optBoolean("ok"), o.optInt("paths"), o.optString("error"))
        }
    }
}

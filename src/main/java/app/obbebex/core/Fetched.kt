package app.obbebex.core

import org.json.JSONObject

/** Result of fetching or importing a catalogue. */
data class Fetched(val ok: Boolean, val text: String, val paths: Int, val title: String, val error: String,
                   val source: String = "", val provider: String = "") {
    companion object {
        fun parse(json: String): Fetched {
            // Malformed or non-object JSON throws JSONException rather than giving a failed
            // Fetched.
            val o = JSONObject(json)
            // The provider is kept as its raw JSON text. It is empty when the key is missing or
            // not an object.
            val provJson = o.optJSONObject("provider")
            // Missing keys fall back to false, "" and 0, so an absent "ok" reads as a failure.
            return Fetched(o.optBoolean("ok"), o.optString("text"), o.optInt("paths"),
                o.optString("title"), o.optString("error"), o.optString("source"),
                provJson?.toString() ?: "")
        }
    }
}

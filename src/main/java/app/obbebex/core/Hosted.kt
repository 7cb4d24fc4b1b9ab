package app.obbebex.core

import org.json.JSONArray

/** A hosted entry and its current state, as reported by the engine. */
data class Hosted(val id: String, val provider: String, val transport: String,
                  val options: String, val room: String, val key: String,
                  val want: Boolean, val up: Boolean) {
    companion object {
        fun parseAll(json: String): List<Hosted> {
            // Throws if the text is not a JSON array. An empty array gives an empty list.
            val arr = JSONArray(json)
            return (0 until arr.length()).map {
                // Throws if an element is not an object; missing fields inside an object default
                // to "" or false.
                val o = arr.getJSONObject(it)
                Hosted(o.optString("id"), o.optString("provider"), o.optString("transport"),
                    o.optString("options"), o.optString("room"), o.optString("key"),
                    o.optBoolean("want"), o.optBoolean("up"))
            }
        }
    }
}

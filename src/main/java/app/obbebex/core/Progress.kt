package app.obbebex.core

import org.json.JSONObject

/** Byte progress parsed from a JSON object with "bytes" and "total". */
data class Progress(val bytes: Long, val total: Long) {
    companion object {
        val NONE = Progress(0, 0)
        /**
         * Malformed text throws JSONException; a missing "bytes" or "total" reads as 0.
         */
        fun parse(json: String): Progress {
            val o = JSONObject(json)
            return Progress(o.optLong("bytes"), o.optLong("total"))
        }
    }
}

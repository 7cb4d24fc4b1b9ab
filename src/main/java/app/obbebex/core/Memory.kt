package app.obbebex.core

import org.json.JSONObject

/** The engine's memory usage as reported by the engine. */
data class Memory(val total: Long, val heap: Long, val stacks: Long, val goroutines: Long) {
    companion object {
        fun parse(json: String): Memory {
            val o = JSONObject(json)
            // Any missing field reads as 0.
            return Memory(o.optLong("total"), o.optLong("heap"), o.optLong("stacks"), o.optLong("goroutines"))
        }
    }
}

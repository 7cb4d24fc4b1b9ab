/*
 * Builds a Receipt from a JSON object the caller has already parsed, so unlike Proof.parse it
 * throws nothing itself; keys are the snake_case forms of the field names.
 */
package app.obbebex.core

import org.json.JSONObject

/**
 * One finished transfer on a path. [firstByteMs] is -1 when no byte came back; [sig] names what
 * stopped it ("" when nothing did); [explore] marks a probe of a path that does not lead.
 */
data class Receipt(
    val path: String,
    val atMs: Long,
    val down: Long,
    val firstByteMs: Long,
    val sig: String,
    val end: String,
    val explore: Boolean,
) {
    /**
     * The explicit -1 keeps a record with no first byte apart from one whose first byte took 0 ms.
     */
    companion object {
        /** A missing first byte reads as -1, other missing fields as 0, "" and false. */
        fun parse(o: JSONObject) = Receipt(
            o.optString("path"), o.optLong("at_ms"), o.optLong("down"), o.optLong("first_byte_ms", -1),
            o.optString("sig"), o.optString("end"), o.optBoolean("explore"),
        )
    }
}

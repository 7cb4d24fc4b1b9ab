package app.obbebex

import org.json.JSONObject

/** Snapshot of client_info returned by the provider, parsed from JSON. */
class Provider(
    val title: String,
    val used: Long,
    val total: Long,
    val expire: Long,
    /** Provider support / contact page; null when not sent. */
    val supportUrl: String?,
    /** Provider web page; null when not sent. */
    val webUrl: String?,
    /** Operator's text notification. */
    val announce: String?,
    /** Account extension / renewal page. */
    val renewUrl: String?,
    val infoText: String?,
    val infoColor: String,
    val infoButtonText: String?,
    val infoButtonUrl: String?,
    /** Invite page URL. */
    val inviteUrl: String?,
    val inviteDays: Int,
    /** Invite code. */
    val code: String?,
    /** Allowances; null when the provider doesn't send the fields. See [Allowance]. */
    val month: Allowance?,
    val white: Allowance?,
) {
    /** One allowance: amount [used], its [cap], and whether it is [spent]. */
    class Allowance(val used: Long, val cap: Long, val spent: Boolean)

    /**
     * An allowance object that is present but lacks fields reads as zero used, zero cap, not
     * spent.
     */
    companion object {
        /** Parses one allowance object; null when the provider didn't send it. */
        private fun allowance(o: JSONObject?): Allowance? =
            if (o == null) null
            else Allowance(o.optLong("used"), o.optLong("cap"), o.optBoolean("spent"))

        /** Returns null for blank or malformed input. */
        fun parse(json: String): Provider? {
            // Whitespace-only input counts as blank too.
            if (json.isBlank()) return null
            // A body that is not a JSON object yields null instead of throwing.
            val o = runCatching { JSONObject(json) }.getOrNull() ?: return null
            // Missing numbers read as 0; used sums upload and download, so 300 and 700 give 1000.
            return Provider(
                title = o.optString("title"),
                used = o.optLong("upload") + o.optLong("download"),
                total = o.optLong("total"),
                expire = o.optLong("expire"),
                supportUrl = parseStr(o, "support_url"),
                webUrl = parseStr(o, "web_url"),
                announce = parseStr(o, "announce"),
                renewUrl = parseStr(o, "renew_url"),
                infoText = parseStr(o, "info_text"),
                infoColor = o.optString("info_color", "blue"),
                infoButtonText = parseStr(o, "info_button_text"),
                infoButtonUrl = parseStr(o, "info_button_url"),
                inviteUrl = parseStr(o, "invite_url"),
                inviteDays = o.optInt("invite_days"),
                code = parseStr(o, "code"),
                month = allowance(o.optJSONObject("month")),
                white = allowance(o.optJSONObject("white")),
            )
        }

        /**
         * Absent, empty and whitespace-only values all become null, so callers test only for null.
         */
        private fun parseStr(o: JSONObject, k: String): String? =
            o.optString(k).takeIf { it.isNotBlank() }
    }
}

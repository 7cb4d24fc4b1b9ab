/*
 * Looks up a TXT record through DNS-over-HTTPS JSON resolvers, checks an ECDSA signature and a
 * freshness window on its payload, and returns the https origins it lists. fetch parses the
 * embedded key, then tries each resolver in order: txt fetches and joins the TXT answers, verify
 * decodes, checks and filters them, and the first non-empty result wins. Failures along the way
 * become an empty string or an empty list rather than an exception.
 */
package app.obbebex

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.json.JSONObject

// Fallback origins published as a DNS TXT record, fetched over DNS-over-HTTPS.
// The record is "payload.signature", both base64url; the payload is
// "v1|domains|issuedAt", signed with SHA256withECDSA.
object SignedDoors {
    private const val NAME = "_ob.doors.example"
    const val KEY =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAECMbnAhTLN0sl5awYjapdXxKLrrQt" +
        "7tIjrPYsD0tLVf7C5d04yOkjk4QScWuohxGbahAPbtV2dDj/Oey+rBHZAg=="
    /**
     * Ninety days in seconds (7,776,000); payloads issued before now minus this are rejected.
     */
    private const val MAX_AGE_S = 90L * 24 * 3600
    /**
     * Allows issuedAt up to 86,400 seconds ahead of the local clock.
     */
    private const val AHEAD_S = 24L * 3600
    /**
     * This is a getter, so the system property is read on each access; its value is split on
     * commas without trimming and replaces both defaults.
     */
    private val RESOLVERS get() = System.getProperty("obbebex.doh")?.split(",") ?: listOf(
        "https://1.1.1.1/dns-query",
        "https://8.8.8.8/resolve",
    )
    private const val TIMEOUT_MS = 8000

    /** Survivor domains or empty (no blob / invalid / expired / unreachable). */
    fun fetch(): List<String> {
        // If the embedded key cannot be parsed, no resolver is contacted.
        val key = publicKey(KEY) ?: return emptyList()
        for (r in RESOLVERS) {
            // nowS is Unix seconds; an empty answer from txt verifies to an empty list, so the
            // next resolver is tried.
            val doors = verify(txt(r), key, System.currentTimeMillis() / 1000)
            if (doors.isNotEmpty()) return doors
        }
        return emptyList()
    }

    /**
     * Returns null instead of throwing on bad base64 or a key the EC factory rejects.
     */
    internal fun publicKey(b64: String): PublicKey? = runCatching {
        KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(b64)))
    }.getOrNull()

    private fun txt(endpoint: String): String = runCatching {
        val c = (URL("$endpoint?name=$NAME&type=TXT").openConnection() as HttpURLConnection)
        try {
            c.connectTimeout = TIMEOUT_MS; c.readTimeout = TIMEOUT_MS
            c.setRequestProperty("Accept", "application/dns-json")
            // A non-200 status yields "", and the finally block still disconnects.
            if (c.responseCode != 200) return@runCatching ""
            // reads at most 64K chars of the response
            val body = c.inputStream.bufferedReader(Charsets.UTF_8).use { r ->
                val buf = CharArray(65536)
                var n = 0
                // One read may return fewer chars than asked, so this loops until the buffer is
                // full or the stream ends; text past 65,536 chars is not read.
                while (n < buf.size) {
                    val k = r.read(buf, n, buf.size - n)
                    if (k < 0) break
                    n += k
                }
                String(buf, 0, n)
            }
            joined(body)
        } finally {
            c.disconnect()
        }
    }.getOrDefault("")

    /**
     * Concatenates the data of every type-16 (TXT) answer in order with all quotes and spaces
     * removed, so "\"ab\" \"cd\"" becomes abcd; invalid JSON or a missing Answer array gives "".
     */
    internal fun joined(json: String): String =
        runCatching { JSONObject(json).optJSONArray("Answer") }
            .getOrNull()
            ?.let { answers ->
                buildString {
                    for (i in 0 until answers.length()) {
                        val a = answers.optJSONObject(i) ?: continue
                        if (a.optInt("type") != 16) continue
                        append(a.optString("data").replace("\"", "").replace(" ", ""))
                    }
                }
            } ?: ""

    /** Returns https:// origins from a verified, fresh blob, or an empty list. */
    internal fun verify(blob: String, key: PublicKey, nowS: Long): List<String> {
        // Splits at the first dot; the signature part keeps everything after it.
        val dot = blob.indexOf('.')
        if (dot < 0) return emptyList()
        val url = Base64.getUrlDecoder()
        // Padding is trimmed so padded and unpadded base64url both decode.
        val payload = runCatching { url.decode(blob.substring(0, dot).trimEnd('=')) }
            .getOrNull() ?: return emptyList()
        val sig = runCatching { url.decode(blob.substring(dot + 1).trimEnd('=')) }
            .getOrNull() ?: return emptyList()
        // Any provider error, malformed signature or unsuitable key counts as a failed check.
        val ok = runCatching {
            val v = Signature.getInstance("SHA256withECDSA")
            v.initVerify(key); v.update(payload); v.verify(sig)
        }.getOrDefault(false)
        if (!ok) return emptyList()
        // signature alone is not enough: only an exact "v1|domains|issuedAt"
        // payload that is neither expired nor from the future is accepted.
        val parts = String(payload, Charsets.UTF_8).split("|")
        if (parts.size != 3 || parts[0] != "v1") return emptyList()
        val issued = parts[2].toLongOrNull() ?: return emptyList()
        // Example: with nowS 1,000,000,000, issued must lie between 992,224,000 and 1,000,086,400
        // inclusive.
        if (issued < nowS - MAX_AGE_S || issued > nowS + AHEAD_S) return emptyList()
        // plain-origin guard: only https origins without userinfo, path, query
        // or fragment, deduplicated by lowercase authority.
        val seen = HashSet<String>()
        return parts[1].split(",")
            .mapNotNull { raw ->
                val o = raw.trim().trimEnd('/')
                val u = runCatching { URI(o) }.getOrNull() ?: return@mapNotNull null
                val ok = u.scheme == "https" && u.host != null &&
                    u.rawAuthority != null && u.rawUserInfo == null &&
                    u.rawPath.isNullOrEmpty() && u.rawQuery == null &&
                    u.rawFragment == null && o.length <= 200
                if (!ok) return@mapNotNull null
                val key = u.rawAuthority!!.lowercase()
                if (!seen.add(key)) return@mapNotNull null
                "https://" + u.rawAuthority!!
            }
    }
}

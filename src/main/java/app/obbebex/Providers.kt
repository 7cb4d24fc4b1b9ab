package app.obbebex

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * List of providers for the first-run picker, fetched from the project site.
 * Fail-soft: no network, a non-200 response or a malformed body give null or an
 * empty listing, never a crash.
 */
object Providers {
    const val URL = "https://site.example/obbebex/providers.json"

    class Item(val name: String, val description: String, val url: String)
    class Listing(val items: List<Item>, val contact: String?)

    /** Blocking; raw JSON body, or null on any failure or non-200 response. */
    fun fetch(): String? = runCatching {
        val c = URL(System.getProperty("obbebex.providers") ?: URL).openConnection() as HttpURLConnection
        /**
         * Ten seconds each for connecting and reading bounds how long a stalled server can hold
         * the caller.
         */
        c.connectTimeout = 10_000
        c.readTimeout = 10_000
        try {
            // Any status other than 200 gives null without reading the body.
            if (c.responseCode != 200) return@runCatching null
            c.inputStream.bufferedReader().use { it.readText() }
        } finally {
            c.disconnect()
        }
    }.getOrNull()

    /** Parses a fetched body into the chooser model (description in [lang]).
     *  Defensive: skips malformed entries, caps lengths, keeps the contact only
     *  if it looks like an e-mail address. */
    fun parse(json: String, lang: String): Listing {
        val o = runCatching { JSONObject(json) }.getOrNull() ?: return Listing(emptyList(), null)
        val arr = o.optJSONArray("providers")
        val items = (0 until (arr?.length() ?: 0)).mapNotNull { i ->
            val p = arr?.optJSONObject(i) ?: return@mapNotNull null
            val name = p.optString("name").trim().take(40)
            val url = p.optString("url").trim()
            if (name.isEmpty() || !url.startsWith("https://")) return@mapNotNull null
            // ru = Russian, en = English; an empty English text falls back to Russian.
            val ru = p.optString("ru").trim()
            val en = p.optString("en").trim()
            // English is used for any lang other than ru.
            val desc = if (lang == "ru") ru
            else en.ifEmpty { ru }
            Item(name, desc.take(200), url)
        }
        val contact = o.optString("contact").trim()
            .takeIf { Regex("^[^@\\s]+@[^@\\s]+\\.[a-z]{2,}$").matches(it) }
        return Listing(items, contact)
    }
}

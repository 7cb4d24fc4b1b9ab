package app.obbebex.desktop

import app.obbebex.Provider
import app.obbebex.core.Proof
import app.obbebex.vpn.TunnelState
import org.json.JSONObject

object Service {
    /** Reads go straight to the backend; only commands (see [asked]) may restart the service. */
    @Volatile var backend: Backend = if (Mac.isMac() || System.getProperty("obbebex.socket") != null) SocketBackend else PipeBackend

    private fun call(op: String, extra: (JSONObject.() -> Unit) = {}): JSONObject =
        backend.call(JSONObject().put("op", op).apply(extra))

    /** A command: if the Mac service is stopped it may be (re)started, and the command is retried
     *  at most ONCE, never in a loop. */
    private fun asked(op: String, extra: (JSONObject.() -> Unit) = {}): JSONObject {
        // The first failure is retried only on macOS, and only when ensureService reports success;
        // otherwise the original exception propagates. A failure of the second call is thrown as
        // is, so there is at most one retry.
        return try { call(op, extra) } catch (e: Exception) {
            if (!Mac.isMac() || !Mac.ensureService()) throw e
            call(op, extra)
        }
    }

    /**
     * Both a failed call and an answer without "text" yield default.
     */
    fun text(op: String, default: String): String =
        runCatching { call(op).optString("text", default) }.getOrDefault(default)

    /** Returns the service's JSON answer, or an `{"ok":false,"error":...}` object when the call fails. */
    fun importCatalogue(input: String): String =
        runCatching { asked("import") { put("input", input) }.toString() }
            .getOrElse { JSONObject().put("ok", false).put("error", "service: ${it.message}").toString() }

    fun version(): String = text("version", "")

    /**
     * Any failure to reach the service or read its answer is reported as Failed(PERMISSION). It
     * uses call, so it never restarts the service.
     */
    fun state(): TunnelState = runCatching { parseState(call("state")) }
        .getOrElse { TunnelState.Failed(TunnelState.Reason.PERMISSION) }

    /**
     * A missing or unknown "state" maps to Off, an unknown reason to TUNNEL, and a missing proof
     * is parsed as "{}".
     */
    internal fun parseState(o: JSONObject): TunnelState =
        when (o.optString("state")) {
            "on" -> TunnelState.On(Proof.parse(o.optJSONObject("proof")?.toString() ?: "{}"),
                o.optLong("since_ms"), o.optBoolean("from_saved"))
            "proving" -> TunnelState.Proving(o.optInt("attempt"), o.optString("error"))
            "loading" -> TunnelState.Loading
            "failed" -> TunnelState.Failed(
                runCatching { TunnelState.Reason.valueOf(o.optString("reason")) }.getOrDefault(TunnelState.Reason.TUNNEL),
                o.optString("detail"))
            else -> TunnelState.Off
        }

    fun connect() { runCatching { asked("connect") } }
    /**
     * Uses call, not asked, so disconnecting never starts a stopped service; errors are ignored.
     */
    fun disconnect() { runCatching { call("disconnect") } }

    /** true if the service accepted the source, false otherwise.
     *  `asked`, not `call`: on macOS a save may bring up a stopped service. Reads stay with
     *  `call`, so a dead service keeps reading as "Off" instead of being restarted. */
    fun save(source: String): Boolean =
        runCatching { asked("save") { put("source", source) }.optBoolean("ok") }.getOrDefault(false)

    fun setAutostart(on: Boolean) { runCatching { asked("autostart") { put("on", on) } } }
    /** Sends the DIRECT-routes text; true if the service accepted it. */
    fun setDirect(text: String): Boolean =
        runCatching { asked("direct") { put("input", text) }.optBoolean("ok") }.getOrDefault(false)

    fun saved(): Saved = runCatching {
        val o = call("prefs")
        // An empty source or provider is stored as null, not as an empty string.
        Saved(o.optString("source").ifEmpty { null }, o.optString("title"), o.optInt("paths"),
            o.optLong("updatedMs"),
            o.optString("provider").ifEmpty { null }?.let { Provider.parse(it) },
            o.optBoolean("autostart"), o.optString("direct"))
    }.getOrDefault(Saved.NONE)
}

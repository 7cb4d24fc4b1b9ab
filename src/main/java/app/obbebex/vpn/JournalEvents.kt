/*
 * Builds journal events as JSON objects, each tagged with an "ev" field, from proofs, status
 * snapshots and process exit records. Status events come either from comparing two snapshots
 * (changes) or from summarizing one window (sum). Optional fields are put only when they carry a
 * value, so empty or unknown data stays out of the event. auth, cleaner and updated are standalone
 * checks on subscription links and exit descriptions. The object keeps no mutable state.
 */
package app.obbebex.vpn

import app.obbebex.core.PathState
import app.obbebex.core.Proof
import app.obbebex.core.Status
import org.json.JSONArray
import org.json.JSONObject

/** События журнала в виде JSON-объектов. */
object JournalEvents {
    // Ссылка подписки: идентификатор берётся из сегмента пути после типа подписки.
    private val ORDEN = Regex(
        "^https://(?:www\\.)?(?:joinorden\\.com|myorden\\.ru|viporden\\.online)" +
        "(?:/api)?/(?:hsub|sub|singbox|vless|vlessx)/([^/?#\\s]+)",
        RegexOption.IGNORE_CASE
    )
    /**
     * Matched against the uppercased id, so a lowercase code in the link is still accepted and is
     * reported in uppercase.
     */
    private val CODE = Regex("^ORDEN-[0-9A-Z]{5}-[0-9A-Z]{5}$")
    /**
     * Matched against the lowercased id, so 32 hex digits in any case become a lowercase token.
     */
    private val KEY = Regex("^[0-9a-f]{32}$")

    /** Код или токен из ссылки подписки → ("code"/"token", значение). Прочее — null. */
    fun auth(source: String): Pair<String, String>? {
        // The input is trimmed because the pattern is anchored at the start. Only the segment
        // after the subscription type is captured, and it stops at '/', '?', '#' or whitespace.
        val id = ORDEN.find(source.trim())?.groupValues?.get(1) ?: return null
        // The code form is tried before the token form, and an id that fits neither gives null.
        return when {
            CODE.matches(id.uppercase()) -> "code" to id.uppercase()
            KEY.matches(id.lowercase()) -> "token" to id.lowercase()
            else -> null
        }
    }

    /** Часть networkKey до первого ':'. */
    fun kind(networkKey: String): String = networkKey.substringBefore(':')

    /**
     * The "why" field is written only when by is non-empty, so the default leaves it out.
     */
    fun up(p: Proof, attempt: Int, by: String = "") =
        JSONObject().put("ev", "up")
            .put("path", p.path).put("rail", p.rail).put("ms", p.ms)
            .put("fb", p.firstByteMs).put("try", attempt)
            .apply { if (by.isNotEmpty()) put("why", by) }

    // Префикс HTTP-ошибки вида `Get "url": ` срезается до обрезки текста до 120 символов.
    private val PROBE_PREFIX = Regex("^(Get|Post|Head) \"[^\"]*\": ")

    fun fail(p: Proof, attempt: Int) =
        JSONObject().put("ev", "fail")
            .put("err", p.error.replace(PROBE_PREFIX, "").take(120))
            .put("ms", p.ms).put("try", attempt)

    // Имена ApplicationExitInfo.REASON_* по значению; неизвестные коды пишутся как "r<код>".
    private val EXIT = listOf("unknown", "exit_self", "signaled", "low_memory", "crash", "crash_native",
        "anr", "init_failure", "permission_change", "excessive_resource", "user_requested",
        "user_stopped", "dependency_died", "other", "freezer", "package_state", "package_updated")

    /**
     * reason indexes EXIT directly, so 4 gives crash and 40 gives r40. atMs is stored in whole
     * seconds, and bat becomes 1 or 0 only when it is known.
     */
    fun exit(reason: Int, desc: String?, imp: Int, pssKb: Long, rssKb: Long, atMs: Long,
             live: Boolean = false, bat: Boolean? = null) =
        JSONObject().put("ev", "exit")
            .put("why", EXIT.getOrElse(reason) { "r$reason" }).put("desc", (desc ?: "").take(48))
            .put("imp", imp).put("pss", pssKb).put("rss", rssKb).put("at", atMs / 1000)
            .apply { if (live) put("live", 1) }
            .apply { if (bat != null) put("bat", if (bat) 1 else 0) }

    /** Описание выхода содержит метку OEM-чистильщика задач. */
    fun cleaner(desc: String): Boolean = CLEANERS.any { desc.contains(it) }

    // Метки OEM-чистильщиков в описании выхода процесса.
    private val CLEANERS = listOf(
        "OneKeyClean", "GarbageClean", "OptimizationClean",
        "SwipeUpClean", "REMOVE TASK", "SmartClean",
    )

    // Выход из-за обновления пакета: REASON_PACKAGE_UPDATED, либо REASON_USER_REQUESTED
    // с installPackageLI в описании.
    fun updated(reason: Int, desc: String) =
        reason == 16 || (reason == 10 && desc.contains("installPackageLI"))

    // Пути, у которых сработка появилась впервые…
    fun changes(before: Status, now: Status): List<JSONObject> {
        // A path missing from before counts as untripped, so a new path that is already tripped is
        // reported.
        val was = before.paths.associateBy { it.id }
        val out = now.paths.filter { it.tripped.isNotEmpty() && was[it.id]?.tripped.isNullOrEmpty() }
            .map { JSONObject().put("ev", "trip").put("path", it.id).put("rail", it.rail).put("sig", it.tripped) }
            .toMutableList()
        // …и смена лидера; sig — сработка прежнего лидера в текущем состоянии.
        if (before.leader.isNotEmpty() && now.leader.isNotEmpty() && before.leader != now.leader) {
            // Emitted only when both leaders are non-empty and differ. sig is empty when the old
            // leader is no longer listed.
            out += JSONObject().put("ev", "lead").put("from", before.leader).put("to", now.leader)
                .put("sig", now.paths.firstOrNull { it.id == before.leader }?.tripped ?: "")
        }
        return out
    }

    // Счётчики ядра → короткие ключи в сводке.
    val VOL = listOf(
        "flow_reset" to "fr", "flow_stall" to "fs", "flow_ended" to "fe",
        "conn_ours" to "co", "conn_fin" to "cf", "conn_reset" to "cr", "conn_dead" to "cd",
    )

    // Наибольшее число путей в сводке.
    const val SUM_PATHS = 32

    private fun vol(v: Map<String, List<Int>>): JSONObject? {
        val obj = JSONObject()
        // A counter series is kept under its short key only if any of its values is positive.
        VOL.forEach { (core, short) ->
            v[core]?.takeIf { it.any { n -> n > 0 } }?.let { obj.put(short, JSONArray(it)) }
        }
        // Returning null instead of an empty object lets the caller skip the vol key entirely.
        return obj.takeIf { it.length() > 0 }
    }

    // Сводка окна одним событием; пути без трафика (кроме лидера) не попадают.
    fun sum(s: Status, durMs: Long, mem: JSONObject? = null) = JSONObject().put("ev", "sum").put("dur", durMs)
        .apply {
            // Negative values mean the count is unavailable, and served and blocked are only
            // written together.
            if (s.served >= 0 && s.blocked >= 0) put("srv", s.served).put("blk", s.blocked)
            if (s.slept >= 0) put("slp", s.slept)
            // Zero counts are dropped, so a map whose values are all zero still gives an empty
            // drop object.
            if (s.drops.isNotEmpty()) put("drop", JSONObject(s.drops.filterValues { it > 0 }))
            mem?.let { put("mem", it) }
            if (s.white) put("white", 1)
            if (s.vkOpen) put("vko", 1)
            // The leader comes first, then paths by total requests, then by downloaded bytes, and
            // the list is cut at SUM_PATHS.
            val rows = s.paths.filter { it.leader || it.served + it.blocked > 0 || it.downBytes > 0 }
                .sortedWith(compareByDescending<PathState> { it.leader }
                    .thenByDescending { it.served + it.blocked }
                    .thenByDescending { it.downBytes })
                .take(SUM_PATHS)
                .map {
                    JSONObject().put("id", it.id).put("rail", it.rail).put("lead", it.leader)
                        .put("served", it.served).put("blocked", it.blocked)
                        .put("down", it.downBytes).put("up", it.upBytes).put("tripped", it.tripped)
                        .also { o -> vol(it.vol)?.let { o.put("vol", it) } }
                        .apply {
                            // ans and an are only written together, and only when there were
                            // answers.
                            if (it.answerN > 0) put("ans", it.answerMs).put("an", it.answerN)
                            if (it.goodputBps > 0) put("bps", it.goodputBps)
                        }
                        .also { o -> it.bond?.let { b -> o.put("bond", b) } }
                }
            // paths is always written, even as an empty array.
            put("paths", JSONArray(rows))
        }
}

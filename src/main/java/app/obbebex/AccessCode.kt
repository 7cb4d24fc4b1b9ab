package app.obbebex

import java.net.URI

/**
 * Код доступа ORDEN: распознавание кода во вставленном тексте и списки зеркал для ссылки подписки.
 */
object AccessCode {
    /** Начало ссылки подписки, к которому дописываются две части кода. */
    private const val SUBSCRIPTION = "https://shop.example/hsub/ORDEN-"

    // Кириллические буквы, совпадающие по виду с латинскими.
    private val TWINS = mapOf(
        'А' to 'A', 'В' to 'B', 'Е' to 'E', 'К' to 'K', 'М' to 'M', 'Н' to 'H', 'О' to 'O', 'Р' to 'P',
        'С' to 'C', 'Т' to 'T', 'У' to 'Y', 'Х' to 'X',
    )
    // Невидимые знаки: мягкий перенос, знаки нулевой ширины и направления, BOM.
    private val INVISIBLE = Regex("[\u00AD\u200B-\u200F\u2060\uFEFF]")
    // Разные виды тире и знак минуса.
    private val DASH = Regex("[\u2010-\u2015\u2212]")
    // Код целиком, со словом ORDEN впереди или без него.
    private val ALONE = Regex("^(?:ORDEN[-_ ]*)?(?!ORDEN)([0-9A-Z]{5})[-_ ]*([0-9A-Z]{5})\$")
    // Код со словом ORDEN внутри произвольного текста.
    private val INSIDE = Regex("(?:^|[^0-9A-Z])ORDEN[-_ ]?([0-9A-Z]{5})[-_ ]?([0-9A-Z]{5})(?![0-9A-Z])")
    private val ORDEN_URL = Regex("^https://(?:www\\.)?(?:shop\\.example|mirror\\.example|service\\.example)(/\\S*)\$", RegexOption.IGNORE_CASE)

    const val PLAIN_DOOR = "https://door.example/api"

    private val DOOR_URL = Regex("^${Regex.escape(PLAIN_DOOR)}(/hsub/\\S*)\$", RegexOption.IGNORE_CASE)

    const val SPARE_DOOR = "https://spare.example/api"

    private val CATALOGUE_PATH = Regex("^/hsub/", RegexOption.IGNORE_CASE)

    private val SERVICE_PATH = Regex("^/(?:hsub|sub)/", RegexOption.IGNORE_CASE)

    private val HTTP_STATUS = Regex("HTTP (\\d{3})")

    // Окончательный отказ по коду: истёк, отозван или исчерпан лимит.
    private val REFUSAL = Regex("HTTP 40[34]: (?:expired|revoked|monthly_limit|daily_limit)\$")

    /** Ссылка подписки по коду, найденному во введённом тексте, или null, если кода нет. */
    fun link(input: String): String? {
        // Uppercasing comes first because the TWINS keys are uppercase Cyrillic. Dashes become '-'
        // so the [-_ ] separators match. Example: "orden–аbcde 12345" becomes "ORDEN-ABCDE 12345".
        val text = DASH.replace(INVISIBLE.replace(input.uppercase(), ""), "-")
            .map { TWINS[it] ?: it }
            .joinToString("")
            .trim()
        // The whole-text form is tried first. Its lookahead stops ORDEN itself from being taken as
        // the first five-character part.
        val m = ALONE.find(text) ?: INSIDE.find(text) ?: return null
        // Parts ABCDE and 12345 give SUBSCRIPTION + "ABCDE-12345".
        return SUBSCRIPTION + m.groupValues[1] + "-" + m.groupValues[2]
    }

    /** Адреса одного кода по порядку опроса; для чужих адресов — только сам адрес. */
    fun mirrors(url: String): List<String> {
        val code = url.trim()
        val orden = ORDEN_URL.find(code) ?: DOOR_URL.find(code)
        if (orden != null) {
            val path = orden.groupValues[1]
            // Doors come first and apply only to /hsub/ paths. An /hsub/ path yields five
            // addresses; a /sub/ path yields three.
            val quick = if (CATALOGUE_PATH.containsMatchIn(path)) listOf("$PLAIN_DOOR$path", "$SPARE_DOOR$path") else emptyList()
            val subscription = if (SERVICE_PATH.containsMatchIn(path)) listOf("https://service.example$path") else emptyList()
            return quick + subscription + "https://mirror.example$path" + "https://shop.example$path"
        }
        // A foreign address is returned untrimmed, as a single entry.
        return listOf(url)
    }

    /** Ответ 4xx, кроме временных (408, 425, 429), — повторять на других зеркалах бессмысленно. */
    fun settled(error: String): Boolean {
        val status = HTTP_STATUS.find(error)?.groupValues?.get(1)?.toInt() ?: return false
        // Example: 404 is final, while 429 and any 5xx are retried.
        return status in 400..499 && status !in setOf(408, 425, 429)
    }

    /** Окончательный ли ответ; ответы запасных дверей окончательными не считаются. */
    fun settled(url: String, error: String): Boolean =
        !url.startsWith(PLAIN_DOOR, ignoreCase = true) &&
            !url.startsWith(SPARE_DOOR, ignoreCase = true) &&
            settled(error)

    /** Отказ по коду, пришедший на адрес подписки по коду. */
    fun refused(source: String, error: String): Boolean {
        val code = source.trim()
        val orden = ORDEN_URL.find(code) ?: DOOR_URL.find(code)
        // A refusal counts only for a code address.
        return orden != null && REFUSAL.containsMatchIn(error.trim())
    }

    /**
     * Перебирает адреса из [mirrors], пока ответ не станет удачным или окончательным; затем пробует
     * дополнительные двери. При общей неудаче возвращает первый содержательный отказ, если он был.
     */
    inline fun <T> walk(
        url: String,
        ok: (T) -> Boolean,
        error: (T) -> String,
        noinline doors: () -> List<String>,
        get: (String) -> T,
    ): T {
        val tries = mirrors(url)
        // The list from mirrors is never empty, so first() cannot throw.
        var asked = tries.first()
        var tried = get(asked)
        var told: T? = null
        tries.drop(1).forEach { mirror ->
            if (ok(tried) || settled(asked, error(tried))) return tried
            // Only the first telling error is kept.
            if (told == null && telling(error(tried))) told = tried
            asked = mirror
            tried = get(asked)
        }
        // Extra doors are tried only when the last answer was neither ok nor final.
        if (!ok(tried) && !settled(asked, error(tried))) {
            if (told == null && telling(error(tried))) told = tried
            signedMirrors(url, doors, tries).forEach { mirror ->
                val answer = get(mirror)
                if (ok(answer)) return answer
            }
            // A kept telling error wins over the last answer.
            return told ?: tried
        }
        return tried
    }

    /** Адреса каталога на дверях из [doors], хосты которых ещё не пробовали. */
    fun signedMirrors(url: String, doors: () -> List<String>, tried: List<String>): List<String> {
        val code = url.trim()
        val orden = ORDEN_URL.find(code) ?: DOOR_URL.find(code)
        if (orden == null) return emptyList()
        val path = orden.groupValues[1].takeIf { CATALOGUE_PATH.containsMatchIn(it) } ?: return emptyList()
        // Хосты, которые уже пробовали, повторно не берём.
        val used = tried.mapNotNullTo(HashSet(), ::host)
        return doors()
            .mapNotNull { door ->
                host(door)?.takeIf { used.add(it) }?.let { "https://$it/api$path" }
            }
    }

    /**
     * A URL that cannot be parsed gives null and is left out.
     */
    private fun host(url: String): String? =
        runCatching { URI(url.trim()).rawAuthority?.lowercase() }.getOrNull()

    /** Ошибка, которую стоит показать пользователю: нет поддерживаемых путей или HTTP 402. */
    fun telling(error: String): Boolean =
        "no supported paths" in error || HTTP_STATUS.find(error)?.groupValues?.get(1) == "402"

    /**
     * Какой адрес сохранить: для адреса кода, полученного с постороннего адреса, — первый адрес кода,
     * иначе тот, откуда получено.
     */
    fun kept(url: String, fetchedFrom: String): String {
        val entry = mirrors(url)
        // More than one entry means a code address. A single entry for fetchedFrom means a foreign
        // source.
        return if (entry.size > 1 && mirrors(fetchedFrom).size == 1) entry.first() else fetchedFrom
    }
}

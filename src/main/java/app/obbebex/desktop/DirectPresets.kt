package app.obbebex.desktop

// · Готовые наборы доменов для списка исключений.
object DirectPresets {
    val STEAM = listOf(
        "steampowered.com", "steamcontent.com", "steamstatic.com",
        "steamcommunity.com", "steamserver.net", "steamusercontent.com",
        "steam-chat.com",
        "steamgames.com", "valvesoftware.com",
        "steampipe.akamaized.net", "steamcdn-a.akamaihd.net",
    )

    // · Дописывает в текст недостающие имена, по одному на строку.
    //   Имена в тексте сравниваются без регистра и без префикса «*.».
    fun add(text: String, names: List<String>): String {
        // Splits on whitespace, commas and semicolons. For example, "*.Steam.com, a.net" gives
        // {steam.com, a.net}.
        val have = text.lowercase().split(Regex("[\\s,;]+"))
            .map { it.removePrefix("*.") }.toSet()
        // The new names are compared as given, not lowercased, and repeats within names stay.
        val fresh = names.filter { it !in have }
        if (fresh.isEmpty()) return text
        // Blank text gets no leading newline.
        val sep = if (text.isBlank()) "" else "\n"
        return text.trimEnd() + sep + fresh.joinToString("\n")
    }
}

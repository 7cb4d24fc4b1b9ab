package app.obbebex.desktop

import app.obbebex.Providers
import java.util.Locale

// · Загружает список провайдеров и разбирает его на языке системы; null — если загрузить не удалось.
suspend fun fetchListing(): Providers.Listing? {
    val md = Providers.fetch() ?: return null
    // Only the language code is passed, for example "ru" for a ru_RU locale, without the country.
    return Providers.parse(md, Locale.getDefault().language)
}

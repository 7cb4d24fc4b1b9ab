package app.obbebex.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.obbebex.R
import app.obbebex.core.PathState
import app.obbebex.core.Receipt
import app.obbebex.core.Status
import java.util.Locale

// Turns what the core keeps saying into what the screen should say.

/** The trip's last word. An empty signature with a first byte is a
 *  delivered transfer; without one the trip just closed. */
fun Receipt.ending(): Ending = when (sig) {
    "" -> if (firstByteMs >= 0) Ending.DELIVERED else Ending.CLOSED
    "handshake" -> Ending.HANDSHAKE
    "reset" -> Ending.RESET
    "blackhole" -> Ending.SILENCE
    else -> if (end == "timeout") Ending.TIMEOUT else Ending.STALL
}

/** How much of the traffic we wanted through got through. `null` while
 *  there is nothing to count. */
fun PathState.servedShare(): Float? {
    val all = served + blocked
    // Avoids 0/0; served 3 and blocked 1 give 0.75.
    if (all <= 0) return null
    return served.toFloat() / all.toFloat()
}

/** The character of one road as the ledger tells it right now. Derived,
 *  never stored: a path with an exploring receipt younger than a minute
 *  is scouting.
 *
 *  `nowMs` is passed in by the caller rather than read from the clock. */
fun Status.mood(p: PathState, nowMs: Long): Mood = when {
    // Order sets precedence: a leader stays LEADING even when tripped, and a tripped path is never
    // SCOUTING.
    p.leader -> Mood.LEADING
    p.tripped.isNotEmpty() -> Mood.BENCHED
    // The window is under 60 s: a receipt at 1_000_000 counts until nowMs 1_059_999. Receipts
    // stamped after nowMs give a negative gap and also count.
    recent.any { it.path == p.id && it.explore && nowMs - it.atMs < 60_000L } -> Mood.SCOUTING
    else -> Mood.RESERVE
}

/** The place a path leaves you in: a flag and a country name for a
 *  two-letter exit code. Otherwise the raw id when it is more than the
 *  server itself, else `null`. */
fun PathState.label(locale: Locale = Locale.getDefault()): String? = when {
    // Only uppercase codes get a flag; "us" falls through to the id test.
    exit.length == 2 && exit.all { it in 'A'..'Z' } -> {
        // Regional indicator symbols: 'A' maps to U+1F1E6.
        val flag = exit.map { ch ->
            String(Character.toChars(0x1F1E6 + (ch.code - 'A'.code)))
        }.joinToString("")
        // Falls back to the code when the locale has no name for it.
        val name = Locale("", exit).getDisplayCountry(locale).ifEmpty { exit }
        "$flag $name"
    }
    // With server "s1", ids "s1" and "s1#2" give null, while "s1x" is shown.
    id != server && !id.startsWith("$server#") -> id
    else -> null
}

/** The rail of the path with this id, or empty when there is none. */
fun Status.railOf(path: String): String =
    paths.firstOrNull { it.id == path }?.rail.orEmpty()

/** Display names for rail wire names. */
val RailNames = mapOf(
    "reality" to "Reality",
    "hy2" to "Hysteria 2",
    "xhttp" to "XHTTP",
    "ws" to "WebSocket",
    "grpc" to "gRPC",
    "tls" to "TLS",
    "kilvater" to "Kilvater",
    "ss" to "Shadowsocks",
)

/** A catalogue fetch failure reduced to its reason, sorted by prefix and
 *  substring of the error string. `null` when the error is empty or
 *  matches nothing known. */
fun catalogueProblem(error: String): CatalogueProblem? = when {
    error.isEmpty() -> null
    // First match wins, so a status line outranks every substring test below, and "dial tcp: no
    // such host" is HOST, not CONNECT.
    HttpStatus.containsMatchIn(error) -> CatalogueProblem.HTTP
    "no such host" in error -> CatalogueProblem.HOST
    "timeout" in error || "deadline exceeded" in error -> CatalogueProblem.TIMEOUT
    "x509" in error || "tls:" in error || "certificate" in error -> CatalogueProblem.TLS
    "no supported paths" in error -> CatalogueProblem.NO_PATHS
    error.startsWith("path ") -> CatalogueProblem.PATH
    "neither JSON" in error || "empty catalogue" in error
        || "catalogue json" in error || error == "base64" -> CatalogueProblem.FORMAT
    "dial tcp" in error || "connection" in error
        || "EOF" in error || "unreachable" in error -> CatalogueProblem.CONNECT
    else -> null
}

private val HttpStatus = Regex("HTTP (\\d{3})")

/** The human reason for a catalogue fetch error, or `null` when it is
 *  not recognised. */
@Composable
fun catalogueReason(error: String): String? = when (catalogueProblem(error)) {
    CatalogueProblem.NO_PATHS -> stringResource(R.string.fetch_err_no_paths)
    CatalogueProblem.HTTP -> {
        // Cannot be null: HTTP is only returned when this same regex matched.
        val status = HttpStatus.find(error)!!.groupValues[1].toInt()
        when (status) {
            403 -> stringResource(R.string.fetch_err_http_403)
            404 -> stringResource(R.string.fetch_err_http_404)
            409 -> stringResource(R.string.fetch_err_http_409)
            402 -> stringResource(R.string.fetch_err_http_402)
            else -> stringResource(R.string.fetch_err_http, status)
        }
    }
    CatalogueProblem.HOST -> stringResource(R.string.fetch_err_host)
    CatalogueProblem.CONNECT -> stringResource(R.string.fetch_err_connect)
    CatalogueProblem.TLS -> stringResource(R.string.fetch_err_tls)
    CatalogueProblem.TIMEOUT -> stringResource(R.string.fetch_err_timeout)
    CatalogueProblem.FORMAT -> stringResource(R.string.fetch_err_format)
    CatalogueProblem.PATH -> stringResource(R.string.fetch_err_path)
    null -> null
}

/*
 * Shows the subscription card. AccountCard lays out a header and title, passes a non-null provider
 * to AccountDetails, and keeps a remembered flag that opens the key sheet only after the
 * activity's unlock step runs its callback. AccountDetails walks the provider's fields from top to
 * bottom and shows each optional block only when its value is present: the end date through
 * AccountUntil, traffic and allowances with Meter bars, the provider's notes, the link buttons,
 * the invite row and the code row. Links go out through openLink and the code through
 * copySensitive. Both swallow exceptions, so a click never throws.
 */
package app.obbebex.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PersistableBundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.PayLink
import app.obbebex.Provider
import app.obbebex.R
import app.obbebex.bytes
import app.obbebex.unlockThen
import java.text.DateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date

/**
 * Milliseconds in one day (86 400 000). AccountUntil uses it to turn the time left into whole
 * days.
 */
private const val DAY_MS = 24L * 3600 * 1000

/**
 * The subscription as its provider tells it: end date, traffic, allowances, the provider's notes
 * and links, invite and code. The key sheet with the saved [source] opens from here too.
 */
@Composable
fun AccountCard(source: String, provider: Provider?, title: String, onInvite: (String) -> Unit) {
    val c = Fv.colors
    val context = LocalContext.current
    // Held only in composition, so the sheet starts closed each time the card enters composition,
    // and every opening goes through unlockThen.
    var keyOpen by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().background(c.surfaceContainer, RoundedCornerShape(20.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The provider's own name, when it sends one, beside the word for what this card is.
        Text(
            listOf(stringResource(R.string.account_title), provider?.title.orEmpty()).filter { it.isNotBlank() }
                .joinToString(" \u00b7 "),
            color = c.onSurfaceVariant, style = Fv.type.caption,
        )
        // The caller's title wins. A blank one falls back to the provider's title, which can
        // itself be empty when there is no provider.
        Text(title.ifBlank { provider?.title.orEmpty() }, color = c.onSurface, style = Fv.type.title)
        if (provider == null) {
            Text(stringResource(R.string.account_no_provider), color = c.onSurfaceVariant, style = Fv.type.bodySmall)
        } else {
            AccountDetails(provider, context, onInvite)
        }
        // The key is the saved source itself: shown only after unlocking, in its own sheet.
        if (source.isNotEmpty()) TextButton(
            onClick = { (context as Activity).unlockThen { keyOpen = true } },
        ) { Text(stringResource(R.string.key_title), style = Fv.type.caption) }
    }
    // Composed after the card's Column, not inside it. Its dismiss callback clears the flag, so
    // the next opening needs another unlock.
    if (keyOpen) KeySheet(source) { keyOpen = false }
}

@Composable
private fun AccountDetails(p: Provider, context: Context, onInvite: (String) -> Unit) {
    val c = Fv.colors
    val res = context.resources
    // The clock is read on each composition, so the days left change only when the card
    // recomposes.
    AccountUntil(p.expire, System.currentTimeMillis())
    // A total of zero or less means no cap. This branch also keeps Meter from dividing by a zero
    // cap.
    if (p.total > 0) {
        Text(
            stringResource(R.string.account_traffic_line,
                stringResource(R.string.account_traffic_of, res.bytes(p.used), res.bytes(p.total))),
            color = c.onSurface, style = Fv.type.bodySmall,
        )
        Meter(p.used, p.total, false)
    } else {
        Text(stringResource(R.string.account_traffic_unlimited), color = c.onSurface, style = Fv.type.bodySmall)
    }
    // Only the monthly allowance passes true for monthly. That is what makes Allowance show the
    // next reset date while the allowance is not spent.
    p.month?.let { Allowance(stringResource(R.string.account_month), it, R.string.account_month_spent, true) }
    p.white?.let { Allowance(stringResource(R.string.account_white), it, R.string.account_white_spent, false) }
    p.announce?.let {
        Text(
            it, color = c.onSecondaryContainer, style = Fv.type.bodySmall,
            modifier = Modifier.fillMaxWidth().background(c.secondaryContainer, RoundedCornerShape(12.dp))
                .padding(12.dp),
        )
    }
    // The note's colour name goes through Palette.info, so an unknown or badly cased name falls
    // back to the primary pair instead of failing.
    p.infoText?.let { text ->
        val (back, fore) = c.info(p.infoColor)
        Column(
            Modifier.fillMaxWidth().background(back, RoundedCornerShape(12.dp)).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(text, color = fore, style = Fv.type.bodySmall)
            val url = p.infoButtonUrl
            // The button needs both its text and its url; with either one missing, only the note
            // shows. The url is read into a local so the null check still holds inside the click
            // lambda.
            if (p.infoButtonText != null && url != null) {
                TextButton(onClick = { context.openLink(url) }) {
                    Text(p.infoButtonText, color = fore, style = Fv.type.label)
                }
            }
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        val renew = p.renewUrl
        // A renew url alone is not enough: PayLink.allowed must also agree for this context,
        // otherwise the row starts with the support and site buttons.
        if (renew != null && PayLink.allowed(context)) {
            Button(onClick = { context.openLink(renew) }) { Text(stringResource(R.string.account_renew)) }
        }
        p.supportUrl?.let { url ->
            OutlinedButton(onClick = { context.openLink(url) }) { Text(stringResource(R.string.account_support)) }
        }
        p.webUrl?.let { url ->
            OutlinedButton(onClick = { context.openLink(url) }) { Text(stringResource(R.string.account_site)) }
        }
    }
    // The card does not open the invite url itself; it hands the url to onInvite. The bonus text
    // appears only for a positive number of days.
    p.inviteUrl?.let { url ->
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            FilledTonalButton(onClick = { onInvite(url) }) { Text(stringResource(R.string.account_invite)) }
            if (p.inviteDays > 0) Text(
                pluralStringResource(R.plurals.account_invite_bonus, p.inviteDays, p.inviteDays),
                color = c.onSurfaceVariant, style = Fv.type.caption,
            )
        }
    }
    p.code?.let { code ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.account_code), color = c.onSurfaceVariant, style = Fv.type.caption)
            Text(code, color = c.onSurface, style = Fv.type.metric)
            // Resolved here because stringResource can only be called during composition, not
            // inside the click lambda below.
            val copied = stringResource(R.string.account_code_copied)
            // The toast follows the copy unconditionally. Because copySensitive swallows its own
            // failures, the toast shows even when nothing reached the clipboard.
            TextButton(onClick = { context.copySensitive(code); context.toast(copied, false) }) {
                Text(stringResource(R.string.key_copy), style = Fv.type.caption)
            }
        }
    }
}

/** The end of the subscription: none (0), ended (in the past), or its date with the days left. */
@Composable
private fun AccountUntil(expireS: Long, nowMs: Long) {
    val c = Fv.colors
    // The expiry is in seconds and the clock in milliseconds, so the expiry is scaled by 1000
    // before subtracting.
    val leftMs = expireS * 1000 - nowMs
    when {
        // Zero is tested first because zero seconds would also be in the past. Without this order,
        // an open-ended subscription would read as ended.
        expireS == 0L -> Text(stringResource(R.string.account_forever), color = c.onSurface, style = Fv.type.bodySmall)
        leftMs <= 0 -> Text(stringResource(R.string.account_ended), color = c.error, style = Fv.type.label)
        else -> {
            // Uses the first locale in the resources' configuration, so the medium date follows
            // the app's language rather than only the system default.
            val locale = LocalContext.current.resources.configuration.locales[0]
            val date = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(Date(expireS * 1000))
            // A part of a day counts as a day: the last day still shows "1 day left".
            val days = ((leftMs + DAY_MS - 1) / DAY_MS).toInt()
            Text(
                stringResource(R.string.account_until_short, date) + " \u00b7 " +
                    pluralStringResource(R.plurals.account_days_left, days, days),
                color = c.onSurface, style = Fv.type.bodySmall,
            )
        }
    }
}

/** One allowance: used of its cap with a meter, then when it renews or that it is spent. */
@Composable
private fun Allowance(label: String, a: Provider.Allowance, spentText: Int, monthly: Boolean) {
    val c = Fv.colors
    val res = LocalContext.current.resources
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // With a positive cap the line reads used of cap; with a cap of zero or less it shows only
        // the used amount and no meter.
        Text(
            label + ": " + if (a.cap > 0) stringResource(R.string.account_traffic_of, res.bytes(a.used), res.bytes(a.cap))
            else res.bytes(a.used),
            color = c.onSurface, style = Fv.type.bodySmall,
        )
        // A spent allowance turns its meter the error colour, matching the error-coloured spent
        // line below.
        if (a.cap > 0) Meter(a.used, a.cap, a.spent)
        if (a.spent) {
            // spentText is a string resource id with one format argument, filled with the used
            // amount.
            Text(stringResource(spentText, res.bytes(a.used)), color = c.error, style = Fv.type.caption)
        } else if (monthly) {
            val locale = res.configuration.locales[0]
            // The reset date is computed on the device, not read from the provider: the first day
            // of next month in the default zone. Any day in March gives 1 April.
            val reset = LocalDate.now().withDayOfMonth(1).plusMonths(1)
                .format(DateTimeFormatter.ofPattern("d MMMM", locale))
            Text(stringResource(R.string.account_month_reset, reset), color = c.onSurfaceVariant, style = Fv.type.caption)
        }
    }
}

/**
 * Fills by used over cap, clamped to 0..1, so overuse shows a full bar. Every call site passes a
 * positive cap.
 */
@Composable
private fun Meter(used: Long, cap: Long, spent: Boolean) {
    val c = Fv.colors
    LinearProgressIndicator(
        progress = { (used.toFloat() / cap).coerceIn(0f, 1f) },
        modifier = Modifier.fillMaxWidth(),
        color = if (spent) c.error else c.primary,
        trackColor = c.surfaceContainerHighest,
    )
}

/** The provider's info colour name as a background and text colour pair; blue for any other name. */
private fun Palette.info(name: String): Pair<Color, Color> = when (name.trim().lowercase()) {
    "red" -> errorContainer to onErrorContainer
    "green" -> successContainer to onSuccessContainer
    "yellow", "orange" -> tertiaryContainer to onTertiaryContainer
    else -> primaryContainer to onPrimaryContainer
}

/** Opens [url] in the browser (or the mail app for mailto:); a failure to open is ignored. */
internal fun Context.openLink(url: String) {
    // Any exception from starting the activity, such as no app to handle the link, is dropped, so
    // the click then does nothing.
    runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

/** Copies [text] marked as sensitive, so the system keeps it out of clipboard previews. */
internal fun Context.copySensitive(text: String) {
    // The clip label is empty; only the text and the sensitive flag are used.
    val clip = ClipData.newPlainText("", text)
    // The flag rides in the clip description's extras, so it travels with the clip into the
    // clipboard.
    clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
    // A missing clipboard service gives null and skips the copy; an exception from setting the
    // clip is swallowed.
    runCatching { getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip) }
}

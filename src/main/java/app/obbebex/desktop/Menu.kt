/*
 * Draws the main dropdown menu. Menu holds an icon button that asks the caller to open it, and a
 * DropdownMenu whose expanded state comes from the caller's open flag; menuContent fills it. Every
 * item and the outside dismiss report false through the same onOpenChange callback, so the
 * caller's flag is the single source of open state. menuContent shows the providers and journal
 * items only when their optional arguments are non-null. It ends with a divider, the privacy link
 * and a plain close item.
 */
package app.obbebex.desktop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.R
import app.obbebex.R as Res
import app.obbebex.ui.Fv
import app.obbebex.ui.Symbols

/**
 * Menu body. Every item calls setOpen(false) before its own action, so the menu is closed first
 * whichever entry is chosen.
 */
@Composable
internal fun ColumnScope.menuContent(
    setOpen: (Boolean) -> Unit,
    onCatalogue: () -> Unit,
    onProviders: (() -> Unit)?,
    onDirect: () -> Unit,
    autostart: Boolean,
    onAutostart: () -> Unit,
    journal: Boolean?,
    onJournal: () -> Unit,
    onHow: () -> Unit,
    onLicenses: () -> Unit,
    uris: UriHandler,
) {
    // Catalogue entry; Menu wires onOpenAccount here, so choosing it runs the account action.
    DropdownMenuItem(
        text = { Text(stringResource(Res.string.menu_catalogue)) },
        leadingIcon = { Icon(Symbols.travel, null) },
        onClick = { setOpen(false); onCatalogue() },
    )
    // The providers entry appears only when a handler is supplied.
    onProviders?.let { open ->
        DropdownMenuItem(
            text = { Text(stringResource(Res.string.menu_providers)) },
            leadingIcon = { Icon(Symbols.up_right, null) },
            onClick = { setOpen(false); open() },
        )
    }
    // Calls onDirect, which Menu fills from onOpenDirectLink.
    DropdownMenuItem(
        text = { Text(ru("Сайты мимо VPN", "Sites around the VPN")) },
        leadingIcon = { Icon(Symbols.link, null) },
        onClick = { setOpen(false); onDirect() },
    )
    // A check mark when autostart is on, otherwise an icon-sized gap to keep the text aligned.
    DropdownMenuItem(
        text = { Text(stringResource(Res.string.menu_autostart)) },
        leadingIcon = {
            if (autostart) Icon(Symbols.check, null) else Spacer(Modifier.size(24.dp))
        },
        onClick = { setOpen(false); onAutostart() },
    )
    // Runs onHow, which Menu fills from onOpenHelp.
    DropdownMenuItem(
        text = { Text(stringResource(Res.string.how_it_works)) },
        leadingIcon = { Icon(Symbols.image, null) },
        onClick = { setOpen(false); onHow() },
    )
    // onLicenses is Menu's onOpenLicenses, passed straight through.
    DropdownMenuItem(
        text = { Text(stringResource(Res.string.menu_licenses)) },
        leadingIcon = { Icon(Symbols.description, null) },
        onClick = { setOpen(false); onLicenses() },
    )
    // A null journal hides this item; otherwise the label shows the current state, on or off.
    journal?.let { enabled ->
        DropdownMenuItem(
            text = {
                Text(stringResource(if (enabled) Res.string.menu_journal_on else Res.string.menu_journal_off))
            },
            leadingIcon = { Icon(Symbols.tune, null) },
            onClick = { setOpen(false); onJournal() },
        )
    }
    // Separates the app actions from the policy link and the close entry.
    HorizontalDivider()
    // Opening the policy page can throw when no handler can open it; runCatching drops that
    // failure, so the click still just closes the menu.
    DropdownMenuItem(
        text = { Text(stringResource(Res.string.menu_privacy_policy)) },
        leadingIcon = { Icon(Symbols.gavel, null) },
        onClick = {
            setOpen(false)
            runCatching { uris.openUri("https://landing.example/obbebex/privacy/") }
        },
    )
    // Close does nothing beyond setOpen(false), the same result as dismissing the menu by clicking
    // outside.
    DropdownMenuItem(
        text = { Text(stringResource(Res.string.menu_close)) },
        leadingIcon = { Icon(Symbols.close, null) },
        onClick = { setOpen(false) },
    )
}

// Menu composable: the icon button and the dropdown menu it opens.
@Composable
internal fun Menu(
    open: Boolean, onOpenChange: (Boolean) -> Unit, onOpenAccount: () -> Unit, onOpenHelp: () -> Unit,
    onOpenDirectLink: () -> Unit, onOpenLicenses: () -> Unit, onOpenProviders: (() -> Unit)?,
    journalOrden: Boolean?, onJournalAsk: () -> Unit, autostartOn: Boolean, onAutostart: () -> Unit,
) {
    // Read once during composition. The privacy item's click runs outside composition, where a
    // CompositionLocal cannot be read, so the handler is passed down as uris.
    val uris = LocalUriHandler.current
    // The Box anchors the dropdown to the icon button, so the menu opens at the button's position.
    Box {
        // The button only asks to open; the caller must set open to true for the menu to show. Its
        // label comes from Strings rather than stringResource.
        IconButton(
            onClick = { onOpenChange(true) },
            colors = IconButtonDefaults.iconButtonColors(contentColor = Fv.colors.onSurfaceVariant),
        ) { Icon(Icons.Filled.Menu, Strings.string(R.string.menu)) }
        // Open state is held by the caller. Dismissing by clicking outside or pressing Escape only
        // reports false through onOpenChange.
        DropdownMenu(expanded = open, onDismissRequest = { onOpenChange(false) }) {
            // Arguments are positional, so their order must follow menuContent's parameters:
            // onOpenAccount becomes onCatalogue, onOpenHelp becomes onHow and journalOrden becomes
            // journal. Swapping two of the () -> Unit callbacks would still compile but wire the
            // wrong action.
            menuContent(
                onOpenChange, onOpenAccount, onOpenProviders, onOpenDirectLink, autostartOn, onAutostart,
                journalOrden, onJournalAsk, onOpenHelp, onOpenLicenses, uris,
            )
        }
    }
}

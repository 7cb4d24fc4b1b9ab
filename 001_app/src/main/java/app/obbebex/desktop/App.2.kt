package app.obbebex.desktop

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalUriHandler
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.ui.Fv
import app.obbebex.vpn.TunnelState

// Menu composable: the icon button and the dropdown menu it opens.
@Composable
private fun Menu(
    open: Boolean, setOpen: (Boolean) -> Unit, onCatalogue: () -> Unit, onHow: () -> Unit,
    onDirect: () -> Unit, onLicenses: () -> Unit, onProviders: () -> Unit,
    journal: Boolean?, onJournal: () -> Unit, autostart: Boolean, onAutostart: () -> Unit,
) {
    val uris = LocalUriHandler.current
    // The Box anchors the dropdown to the icon button, so the menu opens at the button's position.
    Box {
        IconButton(
            onClick = { setOpen(true) },
            colors = IconButtonDefaults.iconButtonColors(contentColor = Fv.colors.onSurfaceVariant),
        ) { Icon(Icons.Filled.Menu, null) }
        // Open state is held by the caller. Dismissing by clicking outside or pressing Escape only
        // reports false through setOpen.
        DropdownMenu(expanded = open, onDismissRequest = { setOpen(false) }) {
            // Every item calls setOpen(false) before its action, so the menu is closed even if the
            // action opens a dialog. Without this the menu would stay expanded.
            DropdownMenuItem(text = { Text("Каталог узлов") }, onClick = { setOpen(false); onCatalogue() })
            DropdownMenuItem(text = { Text("Провайдеры подписок") }, onClick = { setOpen(false); onProviders() })
            DropdownMenuItem(text = { Text("Direct-правила") }, onClick = { setOpen(false); onDirect() })
            // The on/off label only shows the autostart value passed in. Clicking just calls
            // onAutostart, so the label changes only when the caller passes a new value.
            DropdownMenuItem(
                text = { Text("Запуск при входе в систему — ${if (autostart) "вкл" else "выкл"}") },
                onClick = { setOpen(false); onAutostart() },
            )
            DropdownMenuItem(text = { Text("Как обходить блокировки — гид") }, onClick = { setOpen(false); onHow() })
            DropdownMenuItem(text = { Text("Открытый исходный код и лицензии") }, onClick = { setOpen(false); onLicenses() })
            // Пункт журнала — только когда журнал доступен.
            if (journal != null) {
                // journal is three-state: null hides the item, true shows "вкл", false shows
                // "выкл".
                DropdownMenuItem(
                    text = { Text("Журнал — ${if (journal) "вкл" else "выкл"}") },
                    onClick = { setOpen(false); onJournal() },
                )
            }
        }
    }
}

/**
 * Reading .value during composition subscribes the caller to recomposition when the tunnel state
 * changes.
 */
internal fun rootTunnelState(stateDelegate: State<TunnelState>): TunnelState {
    return stateDelegate.value
}

/**
 * These getter/setter pairs only read or write the given state holder. Writes trigger
 * recomposition of every composable that read that holder.
 */
private fun rootSaved(savedDelegate: MutableState<Saved>): Saved {
    return savedDelegate.value
}

private fun setRootSaved(savedDelegate: MutableState<Saved>, value: Saved) {
    savedDelegate.value = value
}

private fun rootStatus(statusDelegate: MutableState<Status>): Status {
    return statusDelegate.value
}

private fun setRootStatus(statusDelegate: MutableState<Status>, value: Status) {
    statusDelegate.value = value
}

private fun rootProgress(progressDelegate: MutableState<Progress>): Progress {
    return progressDelegate.value
}

private fun setRootProgress(progressDelegate: MutableState<Progress>, value: Progress) {
    progressDelegate.value = value
}

/**
 * MutableIntState is read through intValue, which avoids boxing the tab index.
 */
private fun rootTab(tabDelegate: MutableIntState): Int {
    return tabDelegate.intValue
}

private fun setRootTab(tabDelegate: MutableIntState, value: Int) {
    tabDelegate.intValue = value
}

private fun rootMenu(menuDelegate: MutableState<Boolean>): Boolean {
    return menuDelegate.value
}

private fun setRootMenu(menuDelegate: MutableState<Boolean>, value: Boolean) {
    menuDelegate.value = value
}

private fun rootHow(howDelegate: MutableState<Boolean>): Boolean {
    return howDelegate.value
}

private fun setRootHow(howDelegate: MutableState<Boolean>, value: Boolean) {
    howDelegate.value = value
}

private fun rootLicenses(licensesDelegate: MutableState<Boolean>): Boolean {
    return licensesDelegate.value
}

private fun setRootLicenses(licensesDelegate: MutableState<Boolean>, value: Boolean) {
    licensesDelegate.value = value
}

private fun rootProvidersOpen(providersOpenDelegate: MutableState<Boolean>): Boolean {
    return providersOpenDelegate.value
}

private fun setRootProvidersOpen(providersOpenDelegate: MutableState<Boolean>, value: Boolean) {
    providersOpenDelegate.value = value
}

private fun rootImportText(importTextDelegate: MutableState<String>): String {
    return importTextDelegate.value
}

private fun setRootImportText(importTextDelegate: MutableState<String>, value: String) {
    importTextDelegate.value = value
}

private fun rootDirectOpen(directOpenDelegate: MutableState<Boolean>): Boolean {
    return directOpenDelegate.value
}

private fun setRootDirectOpen(directOpenDelegate: MutableState<Boolean>, value: Boolean) {
    directOpenDelegate.value = value
}

private fun rootInvite(inviteDelegate: MutableState<String>): String {
    return inviteDelegate.value
}

private fun setRootInvite(inviteDelegate: MutableState<String>, value: String) {
    inviteDelegate.value = value
}

private fun rootAutostart(autostartDelegate: MutableState<Boolean>): Boolean {
    return autostartDelegate.value
}

private fun setRootAutostart(autostartDelegate: MutableState<Boolean>, value: Boolean) {
    autostartDelegate.value = value
}

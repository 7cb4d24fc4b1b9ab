/*
 * Wraps each piece of root-screen Compose state in a plain getter and setter that take the holder
 * itself. Callers and remembered lambdas therefore keep a reference to the holder and read its
 * value when they run. Reads made during composition subscribe the reader, and writes from click
 * handlers or coroutines trigger recomposition of those readers. No function here checks or
 * transforms a value.
 */
package app.obbebex.desktop

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.obbebex.Providers
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.vpn.TunnelState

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
internal fun rootSaved(savedDelegate: MutableState<Saved>): Saved {
    return savedDelegate.value
}

/**
 * Saved is replaced as a whole; to change one field, callers pass a copy, as rootOnDirectOpen does
 * with direct.
 */
internal fun setRootSaved(savedDelegate: MutableState<Saved>, value: Saved) {
    savedDelegate.value = value
}

internal fun rootStatus(statusDelegate: MutableState<Status>): Status {
    return statusDelegate.value
}

private fun setRootStatus(statusDelegate: MutableState<Status>, value: Status) {
    statusDelegate.value = value
}

internal fun rootProgress(progressDelegate: MutableState<Progress>): Progress {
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

/**
 * Any Int is accepted: tabContent shows 0 as status, 1 as journal and every other value, negatives
 * included, as paths.
 */
internal fun setRootTab(tabDelegate: MutableIntState, value: Int) {
    tabDelegate.intValue = value
}

internal fun rootMenu(menuDelegate: MutableState<Boolean>): Boolean {
    return menuDelegate.value
}

/**
 * The dropdown's open flag; every menu item writes false here through setOpen before its action.
 */
internal fun setRootMenu(menuDelegate: MutableState<Boolean>, value: Boolean) {
    menuDelegate.value = value
}

private fun rootHow(howDelegate: MutableState<Boolean>): Boolean {
    return howDelegate.value
}

internal fun setRootHow(howDelegate: MutableState<Boolean>, value: Boolean) {
    howDelegate.value = value
}

private fun rootLicenses(licensesDelegate: MutableState<Boolean>): Boolean {
    return licensesDelegate.value
}

internal fun setRootLicenses(licensesDelegate: MutableState<Boolean>, value: Boolean) {
    licensesDelegate.value = value
}

private fun rootProvidersOpen(providersOpenDelegate: MutableState<Boolean>): Boolean {
    return providersOpenDelegate.value
}

internal fun setRootProvidersOpen(providersOpenDelegate: MutableState<Boolean>, value: Boolean) {
    providersOpenDelegate.value = value
}

private fun rootImportText(importTextDelegate: MutableState<String>): String {
    return importTextDelegate.value
}

/**
 * null closes the import, "" opens it blank, and a source text opens it prefilled;
 * rootImportFromSaved, for example, writes the saved source.
 */
internal fun setRootImportText(importTextDelegate: MutableState<String?>, value: String?) {
    importTextDelegate.value = value
}

private fun rootDirectOpen(directOpenDelegate: MutableState<Boolean>): Boolean {
    return directOpenDelegate.value
}

internal fun setRootDirectOpen(directOpenDelegate: MutableState<Boolean>, value: Boolean) {
    directOpenDelegate.value = value
}

private fun rootInvite(inviteDelegate: MutableState<String>): String {
    return inviteDelegate.value
}

internal fun setRootInvite(inviteDelegate: MutableState<String?>, value: String?) {
    inviteDelegate.value = value
}

internal fun rootAutostart(autostartDelegate: MutableState<Boolean>): Boolean {
    return autostartDelegate.value
}

/**
 * Only changes the stored flag; applying it is a separate rootSetAutostart launch made by the
 * menu.
 */
internal fun setRootAutostart(autostartDelegate: MutableState<Boolean>, value: Boolean) {
    autostartDelegate.value = value
}

internal fun rootCatalogueVersion(catalogueVersion: MutableIntState): Int = catalogueVersion.intValue

internal fun setRootCatalogueVersion(catalogueVersion: MutableIntState, value: Int) {
    catalogueVersion.intValue = value
}

/**
 * null means the user has not answered; the menu reads it as false, the same as a refusal.
 */
internal fun rootJournalConsent(journalConsent: MutableState<Boolean?>): Boolean? = journalConsent.value

/**
 * Written by rootOnJournalChoice right after DesktopJournal.setConsent, so the UI copy follows the
 * stored answer.
 */
internal fun setRootJournalConsent(journalConsent: MutableState<Boolean?>, value: Boolean?) {
    journalConsent.value = value
}

private fun rootJournalAsk(journalAsk: MutableState<Boolean>): Boolean = journalAsk.value

/**
 * True asks the journal consent question; false, written after an answer, closes it.
 */
internal fun setRootJournalAsk(journalAsk: MutableState<Boolean>, value: Boolean) {
    journalAsk.value = value
}

private fun rootProviders(providers: State<Providers.Listing>): Providers.Listing = providers.value

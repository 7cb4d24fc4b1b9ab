/*
 * Builds the desktop Root screen's pieces: the account card, the overflow menu, the connect
 * button, and the callbacks for the catalogue, direct-link and journal-consent dialogs. All state
 * lives in MutableState holders that the caller owns and passes in. These functions read that
 * state through the root* getters and change it through the matching setRoot* setters. Work that
 * must leave the UI thread, such as saving a source, setting direct rules or toggling autostart,
 * is launched on the CoroutineScope that is passed in. Each callback updates local state first and
 * then launches its background work.
 */
package app.obbebex.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.obbebex.Providers
import app.obbebex.core.Fetched
import app.obbebex.ui.AccountCard
import app.obbebex.ui.CatalogueInfo
import app.obbebex.ui.ConnectFor
import app.obbebex.vpn.TunnelState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Account card for the saved source and provider, titled after the catalogue. */
@Composable
internal fun rootAccountCard(
    catalogue: CatalogueInfo,
    saved: MutableState<Saved>,
    invite: MutableState<String?>,
) {
    // The saved record is read once, so the card's source and provider come from the same Saved
    // object.
    val s = rootSaved(saved)
    AccountCard(
        source = s.source ?: "",
        provider = s.provider,
        title = catalogue.title,
        onInvite = remember(invite) { { url: String -> setRootInvite(invite, url) } },
    )
}

/** The Root screen's menu; the providers entry only shows once a listing is loaded. */
@Composable
internal fun rootMenuContent(
    menu: MutableState<Boolean>,
    saved: MutableState<Saved>,
    importText: MutableState<String?>,
    how: MutableState<Boolean>,
    directOpen: MutableState<Boolean>,
    licenses: MutableState<Boolean>,
    journalConsent: MutableState<Boolean?>,
    journalAsk: MutableState<Boolean>,
    providers: Providers.Listing?,
    providersOpen: MutableState<Boolean>,
    autostart: MutableState<Boolean>,
    scope: CoroutineScope,
) = Menu(
        open = rootMenu(menu),
        onOpenChange = remember { { v: Boolean -> setRootMenu(menu, v) } },
        onOpenAccount = remember {
            { importText.value = rootSaved(saved).source.orEmpty(); Unit }
        },
        onOpenHelp = remember(how) {
            { setRootHow(how, true); Unit }
        },
        onOpenDirectLink = remember(directOpen) {
            { setRootDirectOpen(directOpen, true); Unit }
        },
        onOpenLicenses = remember(licenses) {
            { setRootLicenses(licenses, true); Unit }
        },
        onOpenProviders = if (providers == null) null else remember(providersOpen) {
            { setRootProvidersOpen(providersOpen, true); Unit }
        },
        journalOrden = if (DesktopJournal.isOrden(rootSaved(saved).source)) {
            // A null (unanswered) consent counts as false here, so the menu gets false rather than
            // null. journalOrden is null only when DesktopJournal.isOrden rejects the saved
            // source.
            rootJournalConsent(journalConsent) == true
        } else null,
        onJournalAsk = remember { { setRootJournalAsk(journalAsk, true); Unit } },
        autostartOn = rootAutostart(autostart),
        onAutostart = remember(scope) {
            {
                // The new value is read back into on before launching, so the coroutine gets the
                // value chosen at click time and not whatever the state holds when it runs. For
                // example, if autostart is off, a click sets it to true, on becomes true, and
                // rootSetAutostart(true) runs.
                setRootAutostart(autostart, !rootAutostart(autostart)); val on = rootAutostart(autostart); scope.launch { rootSetAutostart(on) }
                // This makes the lambda return Unit instead of the Job that scope.launch returns.
                Unit
            }
        },
    )

/** Switches the selected tab. */
private fun rootTabSelected(tab: MutableIntState, index: Int) = setRootTab(tab, index)

/** Bring the Tunnel up or close it. */
@Composable
internal fun rootConnect(
    state: State<TunnelState>,
    saved: MutableState<Saved>,
    importText: MutableState<String?>,
    scope: CoroutineScope,
) = ConnectFor(
        rootTunnelState(state),
        remember(scope) { DockConnectAction(saved, importText, scope) },
        remember(scope) { { rootDisconnect(scope); Unit } },
        compact = true
    )
/** Closes the import dialog and opens the catalogue of the fetched source. */
internal fun rootOnCatalogue(importText: MutableState<String?>, state: State<TunnelState>, catalogueVersion: MutableIntState, scope: CoroutineScope,): (String, Fetched) -> Unit =
        { source, _ ->
            setRootImportText(importText, null)
            scope.launch { rootSave(source, state, catalogueVersion) }
            Unit
        }
/** Keeps the entered direct rules as saved and hands them to the service. */
private fun rootOnDirectOpen(directOpen: MutableState<Boolean>, saved: MutableState<Saved>, scope: CoroutineScope,): (String) -> Unit =
        { link ->
            setRootDirectOpen(directOpen, false)
            setRootSaved(saved, rootSaved(saved).copy(direct = link))
            scope.launch { rootSetDirect(link) }
            Unit
        }
/** Stores the user's journal consent answer and closes the question. */
internal fun rootOnJournalChoice(journalConsent: MutableState<Boolean?>, journalAsk: MutableState<Boolean>,): (Boolean) -> Unit =
        { agreed ->
            DesktopJournal.setConsent(agreed)
            setRootJournalConsent(journalConsent, agreed)
            setRootJournalAsk(journalAsk, false)
            Unit
        }

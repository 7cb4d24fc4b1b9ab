/*
 * Supplies the tab panels that RootContent animates: tabTransition gives the crossfade spec, and
 * tabContent draws one panel for the tab index it is handed. The status tab gets its full set of
 * callbacks, each remembered so that recomposition keeps the same instances. The journal and paths
 * tabs only read the shared status. Callbacks keep the state holders and read them when invoked,
 * so they act on current values rather than on those captured at composition.
 */
package app.obbebex.desktop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.MotionScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.obbebex.Providers
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.ui.CatalogueInfo
import app.obbebex.ui.JournalScreen
import app.obbebex.ui.PathsScreen
import app.obbebex.ui.StatusScreen
import app.obbebex.vpn.TunnelState
import kotlinx.coroutines.CoroutineScope

/**
 * Crossfade between root screens: both fades start from or end at alpha 0 and run together, with
 * the outgoing screen using the faster spec.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
internal fun tabTransition(motion: MotionScheme, scope: AnimatedContentTransitionScope<*>): ContentTransform {
    // initialAlpha 0 makes the incoming screen rise from fully transparent at the default effects
    // speed.
    val enter = fadeIn(motion.defaultEffectsSpec(), 0f)
    // targetAlpha 0 fades the outgoing screen out completely, on the faster spec, so it clears
    // ahead of the incoming fade.
    val exit = fadeOut(motion.fastEffectsSpec(), 0f)
    return enter togetherWith exit
}

// Tab content: 0 is the status screen, 1 the journal, anything else the paths screen.
@Composable
internal fun tabContent(
    catalogue: CatalogueInfo,
    nowMs: Long,
    scope: CoroutineScope,
    tabState: MutableIntState,
    insets: PaddingValues,
    live: Boolean,
    stateState: State<TunnelState>,
    statusState: MutableState<Status>,
    progressState: MutableState<Progress>,
    savedState: MutableState<Saved>,
    importTextState: MutableState<String?>,
    howState: MutableState<Boolean>,
    directOpenState: MutableState<Boolean>,
    licensesState: MutableState<Boolean>,
    menuState: MutableState<Boolean>,
    providersState: State<Providers.Listing?>,
    providersOpenState: MutableState<Boolean>,
    journalConsentState: MutableState<Boolean?>,
    journalAskState: MutableState<Boolean>,
    autostartState: MutableState<Boolean>,
    inviteState: MutableState<String?>,
    contentScope: AnimatedContentScope,
    shownTab: Int,
) {
    // Branches on shownTab, the value AnimatedContent passes, not on tabState: during a switch the
    // old and new panels are both composed, each with its own index.
    when (shownTab) {
        0 -> {
            // Read here so this panel recomposes when tunnel state, status or progress change.
            val state = rootTunnelState(stateState)
            val status = rootStatus(statusState)
            val progress = rootProgress(progressState)
            // Keyed on scope, so the same action object survives recomposition and is rebuilt only
            // if the scope changes.
            val onConnect =
                remember(scope) {
                    StatusConnectAction(savedState, importTextState, scope)
                }
            // The explicit () -> Unit type lets the block end in the Job from rootDisconnect;
            // Kotlin drops that value instead of returning it.
            val onDisconnect =
                remember<() -> Unit>(scope) {
                    {
                        rootDisconnect(scope)
                    }
                }
            // Not keyed, so one lambda lives while this tab is shown; it reads savedState when
            // called, so it still sees the current source.
            val onImport =
                remember {
                    {
                        rootImportFromSaved(savedState, importTextState)
                    }
                }
            // Opens the journal, which is tab 1 in this when.
            val onTab =
                remember(tabState) {
                    {
                        setRootTab(tabState, 1)
                    }
                }
            // menu and account are composable slots. providersState.value is read when the menu
            // slot composes, so the providers entry appears once a listing loads.
            StatusScreen(
                state = state,
                status = status,
                progress = progress,
                catalogue = catalogue,
                nowMs = nowMs,
                onConnect = onConnect,
                onStop = onDisconnect,
                onCatalogue = onImport,
                onAll = onTab,
                menu = {
                    rootMenuContent(menuState, savedState, importTextState, howState, directOpenState, licensesState, journalConsentState, journalAskState, providersState.value, providersOpenState, autostartState, scope)
                },
                account = {
                    rootAccountCard(catalogue, savedState, inviteState)
                },
                insets = insets,
            )
        }
        // The journal and paths tabs get only the current status and timing, with no actions or
        // dialog state.
        1 -> JournalScreen(rootStatus(statusState), nowMs, insets)
        else -> PathsScreen(rootStatus(statusState), live, catalogue, nowMs, insets)
    }
}

/**
 * Copies the saved source into the import text; a null source sets the text to empty rather than
 * leaving the old text.
 */
private fun rootImportFromSaved(savedState: MutableState<Saved>, importTextState: MutableState<String?>) {
    // A saved source "abc" puts "abc" into the import text, which opens the import prefilled.
    setRootImportText(importTextState, rootSaved(savedState).source ?: "")
}

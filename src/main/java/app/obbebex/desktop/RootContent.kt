/*
 * Picks the top-level screen from the catalogue and tunnel state, then hands every state holder it
 * receives to the tab content and the dock, so child screens read and write the caller's holders
 * directly. The animated panel and the dock both key off tab.intValue, and dock selections go
 * through setRootTab. As a result, the visible panel and the highlighted dock item follow one
 * shared integer.
 */
package app.obbebex.desktop

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MotionScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.obbebex.Providers
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.ui.CatalogueInfo
import app.obbebex.ui.NavDock
import app.obbebex.ui.WelcomeScreen
import app.obbebex.vpn.TunnelState
import kotlinx.coroutines.CoroutineScope

// The composable root layout. It draws the welcome screen while no catalogue is
// present and the tunnel is off, and the tabbed content with its bottom dock otherwise.
@Composable
internal fun RootContent(
    catalogue: CatalogueInfo,
    how: MutableState<Boolean>,
    insets: PaddingValues,
    motion: MotionScheme,
    tab: MutableIntState,
    state: State<TunnelState>,
    importText: MutableState<String?>,
    providers: State<Providers.Listing?>,
    providersOpen: MutableState<Boolean>,
    nowMs: Long,
    scope: CoroutineScope,
    live: Boolean,
    status: MutableState<Status>,
    progress: MutableState<Progress>,
    saved: MutableState<Saved>,
    directOpen: MutableState<Boolean>,
    licenses: MutableState<Boolean>,
    menu: MutableState<Boolean>,
    journalConsent: MutableState<Boolean?>,
    journalAsk: MutableState<Boolean>,
    autostart: MutableState<Boolean>,
    invite: MutableState<String?>,
) {
    // Centre a column at most 480 dp wide.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // The inner box takes the full width up to the 480 dp cap, and the outer TopCenter centres
        // it. For example, a 1000 dp window gives a 480 dp column with 260 dp on each side, while
        // a 360 dp window gives the full 360 dp. TopStart only places the tab panel; the dock sets
        // its own bottom-centre alignment.
        Box(Modifier.widthIn(max = 480.dp).fillMaxWidth().fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            // Both conditions must hold for the welcome screen. Any tunnel state other than Off
            // shows the tabs even with no catalogue, as does a present catalogue. Reading
            // state.value here means a tunnel state change recomposes this choice.
            if (!catalogue.present && state.value == TunnelState.Off) {
                // Add only clears the import text; the picker callback stays null until a
                // provider listing exists.
                WelcomeScreen(
                    onAdd = { importText.value = "" },
                    onHow = { how.value = true },
                    insets = insets,
                    // Only offer the catalogue picker once providers are loaded.
                    onProviders = providers.value?.let { { providersOpen.value = true } },
                    true,
                )
            } else {
                // Animate between tab panels with a transition built from the motion scheme.
                AnimatedContent(
                    targetState = tab.intValue,
                    transitionSpec = { tabTransition(motion, this) },
                    label = "tab",
                ) { shownTab ->
                    tabContent(
                        catalogue = catalogue, nowMs = nowMs, scope = scope, tabState = tab,
                        insets = insets, live = live, stateState = state, statusState = status,
                        progressState = progress, savedState = saved, importTextState = importText,
                        howState = how, directOpenState = directOpen, licensesState = licenses,
                        menuState = menu, providersState = providers,
                        providersOpenState = providersOpen, journalConsentState = journalConsent,
                        journalAskState = journalAsk, autostartState = autostart, inviteState = invite,
                        contentScope = this, shownTab = shownTab,
                    )
                }
                // The dock is declared after the panel in the same box, so it is drawn on top of
                // the panel's lower edge. Its floating button is hidden on tab 0. It receives the
                // bottom inset so it can clear the system area.
                NavDock(
                    selected = tab.intValue,
                    onSelected = { setRootTab(tab, it) },
                    showFab = tab.intValue != 0,
                    bottomInset = insets.calculateBottomPadding(),
                    modifier = Modifier.align(Alignment.BottomCenter),
                    overlay = { rootConnect(state, saved, importText, scope) },
                )
            }
        }
    }
}

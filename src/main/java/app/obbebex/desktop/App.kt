/*
 * Defines the desktop root screen: it holds the UI state, keeps it in step with the tunnel service
 * by polling, and layers sheets and dialogs over the main content. Tunnel state is polled every
 * 500 ms while the window is visible and every 3000 ms otherwise. The saved catalogue reloads when
 * a counter grows or the tunnel turns on or off. Status is polled every 2 s, and proof progress
 * every 100 ms, only while those states hold. Calls on `serviceCalls` run one at a time, so tunnel
 * polling, catalogue reloads and direct-link saves never overlap.
 */
package app.obbebex.desktop

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import app.obbebex.Providers
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.ui.CatalogueInfo
import app.obbebex.ui.Fv
import app.obbebex.ui.HowItWorksDialog
import app.obbebex.ui.ImportSheet
import app.obbebex.ui.InviteSheet
import app.obbebex.ui.JournalConsentDialog
import app.obbebex.ui.LicensesDialog
import app.obbebex.ui.ProvidersDialog
import app.obbebex.ui.ToastHost
import app.obbebex.vpn.Tunnel
import app.obbebex.vpn.TunnelState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val VERSION = "1.0.29"

// Вызовы сервиса идут строго по одному.
internal val serviceCalls = Dispatchers.IO.limitedParallelism(1)

/** Русская или английская строка — по языку интерфейса. */
internal fun ru(russian: String, english: String): String = if (Strings.russian) russian else english

/**
 * `visible` sets the polling rates, and a null `insets` means no padding. `initial` seeds the
 * saved data until the first `rootSaved` reload replaces it.
 */
@Composable
fun Root(
    initial: Saved,
    visible: Boolean,
    insets: PaddingValues? = PaddingValues(top = 8.dp, bottom = 8.dp),
) {
    // Coroutines launched here are cancelled when Root leaves the composition.
    val scope = rememberCoroutineScope()
    // The holder objects, not only their values, go to `RootContent` and the callbacks so those
    // can read and write the same state.
    val stateState = Tunnel.state.collectAsState()
    val state by stateState
    val savedState = remember { mutableStateOf(initial) }
    var saved by savedState
    val statusState = remember { mutableStateOf(Status.EMPTY) }
    var status by statusState
    val progressState = remember { mutableStateOf(Progress.NONE) }
    var progress by progressState
    // Tab 0 is the status screen, 1 the log, and any other value the paths.
    val tabState = rememberSaveable { mutableIntStateOf(0) }
    var tab by tabState
    val menuState = remember { mutableStateOf(false) }
    val howState = rememberSaveable { mutableStateOf(false) }
    var how by howState
    val licensesState = rememberSaveable { mutableStateOf(false) }
    var licenses by licensesState
    val providersOpenState = rememberSaveable { mutableStateOf(false) }
    var providersOpen by providersOpenState
    // null = листа импорта нет.
    val importTextState = remember { mutableStateOf<String?>(null) }
    var importText by importTextState
    val directOpenState = rememberSaveable { mutableStateOf(false) }
    var directOpen by directOpenState
    // null = приглашения нет.
    val inviteState = rememberSaveable { mutableStateOf<String?>(null) }
    var invite by inviteState
    // Taken from `initial` once, so later reloads of `saved` do not change it.
    val autostartState = remember { mutableStateOf(initial.autostart) }
    // Рост счётчика заставляет перечитать сохранённый каталог.
    val catalogueVersionState = remember { mutableIntStateOf(0) }
    val catalogueVersion by catalogueVersionState
    // null = на журнал ещё не отвечали.
    val journalConsentState = remember { mutableStateOf(DesktopJournal.consent()) }
    val journalConsent by journalConsentState
    val journalAskState = remember { mutableStateOf(false) }
    val journalAsk by journalAskState
    // Пустой список провайдеров считаем недоступным.
    val providersState = produceState<Providers.Listing?>(null) {
        // A null or empty listing leaves `providers` null, which removes the providers action from
        // the import sheet and keeps the providers dialog hidden.
        value = withContext(Dispatchers.IO) { fetchListing() }?.takeIf { it.items.isNotEmpty() }
    }
    val providers by providersState
    // `Proving` counts as live, so status polling also runs during a proof.
    val live = state is TunnelState.On || state is TunnelState.Proving
    val proving = state is TunnelState.Proving
    val catalogue = CatalogueInfo(saved.source != null, saved.title, saved.paths, saved.updatedMs)
    // Время берётся заново при каждом новом статусе.
    val nowMs = remember(status) { System.currentTimeMillis() }

    // Опрос туннеля: чаще, пока окно видно.
    LaunchedEffect(visible) {
        // The loop restarts whenever `visible` changes, and each run keeps the delay it started
        // with.
        while (true) {
            Tunnel.state.value = withContext(serviceCalls) { rootTunnelState() }
            delay(if (visible) 500 else 3000)
        }
    }
    // The boolean key reloads on both transitions, on and off, and the effect also runs once at
    // start.
    LaunchedEffect(catalogueVersion, state is TunnelState.On) {
        saved = withContext(serviceCalls) { rootSaved() }
        DesktopJournal.source(saved.source)
    }
    // Статус спрашиваем только при живом туннеле и видимом окне.
    LaunchedEffect(live, visible) {
        // `live` and `visible` are fixed for this run, so the loop runs until the keys change or
        // not at all. `status` keeps its last value after it stops.
        while (live && visible) {
            status = withContext(Dispatchers.IO) { rootStatus() }
            delay(2000)
        }
    }
    // Заливка проверки опрашивается только на время проверки.
    LaunchedEffect(proving) {
        // This reset runs on every change of `proving`, so a finished proof's fill never carries
        // into the next one.
        progress = Progress.NONE
        while (proving) {
            progress = withContext(Dispatchers.IO) { rootProofProgress() }
            delay(100)
        }
    }

    // «Назад» сначала возвращает на первую вкладку.
    SideEffect {
        // The action returns true when it used the press to go back to tab 0, and false on tab 0
        // so the caller handles it. `SideEffect` reinstalls it after every composition.
        Back.action = { (tab != 0).also { if (it) tab = 0 } }
    }

    val motion = MaterialTheme.motionScheme
    Surface(Modifier.fillMaxSize(), color = Fv.colors.surface) {
        Column {
            RootContent(
                catalogue, howState, insets ?: PaddingValues(), motion, tabState, stateState, importTextState,
                providersState, providersOpenState, nowMs, scope, live, statusState, progressState, savedState,
                directOpenState, licensesState, menuState, journalConsentState, journalAskState, autostartState,
                inviteState,
            )
        }
        // It comes after the column in the surface, so toasts draw above the content.
        ToastHost()
    }

    // The sheet stays up while `importText` is non-null, and dismissing it sets that to null.
    importText?.let { initialText ->
        ImportSheet(
            initialText,
            { importText = null },
            rootOnCatalogue(importTextState, stateState, catalogueVersionState, scope),
            false,
            false,
            providers?.let { { providersOpen = true } },
        )
    }
    invite?.let { reason -> InviteSheet(reason) { invite = null } }
    if (directOpen) DirectSheet(saved.direct, { directOpen = false }) { link ->
        directOpen = false
        // The sheet closes first. The save then runs on `serviceCalls`, behind any tunnel poll
        // already queued, and its result replaces `saved`.
        scope.launch { saved = withContext(serviceCalls) { saveDirect(link) } }
    }
    // This dialog is only for an Orden source. It opens when no answer exists yet or when
    // the menu asked again. Answering closes it either way.
    if (DesktopJournal.isOrden(saved.source) && (journalConsent == null || journalAsk)) {
        JournalConsentDialog(rootOnJournalChoice(journalConsentState, journalAskState))
    }

    if (how) HowItWorksDialog { how = false }
    if (licenses) LicensesDialog { licenses = false }
    val uriHandler = LocalUriHandler.current
    providers?.takeIf { providersOpen }?.let {
        // A failure to open the link is caught and dropped, and the dialog stays open.
        ProvidersDialog(it, { url -> runCatching { uriHandler.openUri(url) } }) { providersOpen = false }
    }

}

package app.obbebex.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import app.obbebex.vpn.Tunnel
import app.obbebex.vpn.TunnelState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val VERSION = "1.0.29"

// Вызовы сервиса идут строго по одному.
private val serviceCalls = Dispatchers.IO.limitedParallelism(1)

/** Русская или английская строка — по языку интерфейса. */
internal fun ru(russian: String, english: String): String = if (Strings.russian) russian else english

@Composable
fun Root(
    initial: Saved,
    visible: Boolean,
    insets: PaddingValues? = PaddingValues(top = 8.dp, bottom = 8.dp),
) {
    val scope = rememberCoroutineScope()
    val state by Tunnel.state.collectAsState()
    var saved by remember { mutableStateOf(initial) }
    var status by remember { mutableStateOf(Status.EMPTY) }
    var progress by remember { mutableStateOf(Progress.NONE) }
    // Tab 1 is Analytics, 2 is Settings, 3 is Log and 4 is Crawl. Any other value shows Vestibule.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var menu by remember { mutableStateOf(false) }
    var how by rememberSaveable { mutableStateOf(false) }
    var licenses by rememberSaveable { mutableStateOf(false) }
    var providersOpen by rememberSaveable { mutableStateOf(false) }
    // null = листа импорта нет.
    var importText by remember { mutableStateOf<String?>(null) }
    var directOpen by rememberSaveable { mutableStateOf(false) }
    // null = приглашения нет.
    var invite by rememberSaveable { mutableStateOf<String?>(null) }
    // This is a local copy so the switch flips at once. setAutostart runs later on serviceCalls.
    var autostart by remember { mutableStateOf(initial.autostart) }
    // Рост счётчика заставляет перечитать сохранённый каталог.
    var catalogueVersion by remember { mutableIntStateOf(0) }
    // null = на журнал ещё не отвечали.
    var journalConsent by remember { mutableStateOf(DesktopJournal.consent()) }
    var journalAsk by remember { mutableStateOf(false) }
    // Пустой список провайдеров считаем недоступным.
    val providers by produceState<Providers.Listing?>(null) {
        // An empty list becomes null. The import sheet then gets no providers callback, and the
        // dialog below never opens.
        value = withContext(Dispatchers.IO) { loadProviders() }?.takeIf { it.items.isNotEmpty() }
    }
    val live = state is TunnelState.On || state is TunnelState.Proving
    val proving = state is TunnelState.Proving
    val catalogue = CatalogueInfo(saved.source != null, saved.title, saved.paths, saved.updatedMs)
    // Время берётся заново при каждом новом статусе.
    val nowMs = remember(status) { System.currentTimeMillis() }

    // Опрос туннеля: чаще, пока окно видно.
    LaunchedEffect(visible) {
        while (true) {
            // This runs on serviceCalls, so it never overlaps toggle, import, save or autostart
            // calls. A change of visible restarts the effect, so the new interval applies at once:
            // 500 ms when visible and 3000 ms when hidden.
            Tunnel.state.value = withContext(serviceCalls) { refreshTunnel() }
            delay(if (visible) 500 else 3000)
        }
    }
    // Saved data is reloaded after each import, which bumps catalogueVersion, and whenever the
    // tunnel enters or leaves On.
    LaunchedEffect(catalogueVersion, state is TunnelState.On) {
        saved = withContext(serviceCalls) { loadSaved() }
        DesktopJournal.source(saved.source)
    }
    // Статус спрашиваем только при живом туннеле и видимом окне.
    LaunchedEffect(live, visible) {
        // The effect restarts whenever live or visible changes, and the loop stops by
        // cancellation. The last status is kept after the loop stops. This runs on plain IO, not
        // serviceCalls.
        while (live && visible) {
            status = withContext(Dispatchers.IO) { refreshStatus() }
            delay(2000)
        }
    }
    // Заливка проверки опрашивается только на время проверки.
    LaunchedEffect(proving) {
        // Progress is reset on entering and on leaving a check, so an old fill never shows.
        progress = Progress.NONE
        while (proving) {
            progress = withContext(Dispatchers.IO) { refreshProgress() }
            delay(100)
        }
    }

    // «Назад» сначала возвращает на первую вкладку.
    SideEffect {
        // This is reassigned after every recomposition, so the lambda sees the current tab. It
        // returns true only when it moved back to tab 0.
        Back.action = { (tab != 0).also { if (it) tab = 0 } }
    }

    val motion = MaterialTheme.motionScheme
    Surface(Modifier.fillMaxSize(), color = Fv.colors.surface) {
        Column {
            when (tab) {
                1 -> Analytics(
                    status = status,
                    saved = saved,
                    state = state,
                    now = nowMs / 1000,
                    wrapUp = live,
                    blankConsent = journalConsent == null,
                    askConsent = { journalAsk = true },
                    autostart = autostart,
                    toggleAutostart = { on ->
                        autostart = on
                        scope.launch(serviceCalls) { setAutostart(on) }
                    },
                    modifier = insets?.let { Modifier.weight(1f).padding(it) }
                        ?: Modifier.weight(1f).padding(horizontal = 16.dp),
                    bar = Modifier.background(Fv.colors.surface).padding(horizontal = 6.dp, vertical = 6.dp),
                    tab = tab,
                    selectTab = { tab = it })

                2 -> Settings(saved, { menu = true }, insets?.let { Modifier.weight(1f).padding(it) }
                    ?: Modifier.weight(1f).padding(horizontal = 16.dp))

                3 -> Log(
                    modifier = insets?.let { Modifier.weight(1f).padding(it) }
                        ?: Modifier.weight(1f).padding(horizontal = 16.dp))

                4 -> Crawl(
                    active = tab == 4,
                    showOnion = saved.source == null || DesktopJournal.isOrden(saved.source),
                    crawlWithTube = insets?.let { Modifier.weight(1f).padding(it) }
                        ?: Modifier.weight(1f).padding(horizontal = 16.dp),
                    bar = Modifier.background(Fv.colors.surface).padding(horizontal = 6.dp, vertical = 6.dp),
                    tab = tab,
                    selectTab = { tab = it },
                )

                else -> Vestibule(
                    cat = catalogue,
                    creepy = status,
                    diff = saved.direct,
                    now = nowMs / 1000,
                    progress = progress,
                    live = live,
                    activate = {
                        progress = Progress.NONE
                        scope.launch {
                            val on = state is TunnelState.On
                            // The tunnel state is read when the coroutine runs, not when the
                            // button was pressed. An On tunnel is toggled, and any other state
                            // runs preflight(true). The result goes straight into Tunnel.state.
                            Tunnel.state.value = withContext(serviceCalls) { if (on) toggleTunnel() else preflight(true) }
                        }
                    },
                )
            }
        }
    }

    importText?.let { initialText ->
        ImportSheet(
            initialText,
            { importText = null },
            { text, fetched ->
                importText = null
                scope.launch {
                    Tunnel.state.value = withContext(serviceCalls) { importCatalogue(text, fetched) }
                    // The counter is bumped only after importCatalogue returns, so the reload sees
                    // the imported catalogue.
                    catalogueVersion++
                }
            },
            false,
            false,
            providers?.let { { providersOpen = true } },
        )
    }
    invite?.let { reason -> InviteSheet(reason) { invite = null } }
    if (directOpen) DirectSheet(saved.direct, { directOpen = false }) { link ->
        directOpen = false
        // saveDirect returns the whole Saved, which replaces the current one.
        scope.launch { saved = withContext(serviceCalls) { saveDirect(link) } }
    }
    // This dialog is only for an Orden source. It opens when no answer exists yet or when
    // Analytics asked again. Answering closes it either way.
    if (DesktopJournal.isOrden(saved.source) && (journalConsent == null || journalAsk)) {
        JournalConsentDialog { answer -> journalConsent = answer; journalAsk = false }
    }

    if (how) HowItWorksDialog { how = false }
    if (licenses) LicensesDialog { licenses = false }
    val uriHandler = LocalUriHandler.current
    providers?.takeIf { providersOpen }?.let {
        // A failed openUri is swallowed, so it does not throw out of the click.
        ProvidersDialog(it, { url -> runCatching { uriHandler.openUri(url) } }) { providersOpen = false }
    }

}

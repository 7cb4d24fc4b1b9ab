/*
 * Drives the desktop program's screens through Root in a Compose UI test. FakeService plays the
 * service, a local HTTP server serves the provider listing and collects journal reports, and a
 * recording UriHandler replaces the browser. Each screen test builds Root from the saved prefs,
 * acts through visible text, and polls until the expected text appears, because service calls
 * finish off the test thread. Two tests skip the UI: one calls rootSave directly and one checks
 * the single-instance lock.
 */
package app.obbebex.desktop

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import app.obbebex.R
import app.obbebex.ui.ObbebexTheme
import app.obbebex.vpn.Tunnel
import app.obbebex.vpn.TunnelState
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.json.JSONObject

/** The jobs of the desktop program, each through Root with the service played by [FakeService]. */
@OptIn(ExperimentalTestApi::class)
class RootTest {
    /**
     * Port 0 lets the system pick a free loopback port. Setup reads the chosen port from
     * web.address.
     */
    private val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Bodies posted to /report. They are added on the server's thread, so they are read and
     * written under their own lock.
     */
    private val posted = mutableListOf<String>()
    private val opened = mutableListOf<String>()
    private val saved = "https://harbour.example/sub"

    @BeforeTest fun setUp() {
        Locale.setDefault(Locale.ENGLISH)
        Tunnel.state.value = TunnelState.Off
        web.createContext("/providers.json") { x ->
            val body = """{"providers":[{"name":"North","url":"https://north.example/","en":"A provider"}]}"""
            // A length of 0 sends the body chunked, without stating its size first.
            x.sendResponseHeaders(200, 0); x.responseBody.use { it.write(body.toByteArray()) }
        }
        web.createContext("/report") { x ->
            synchronized(posted) { posted += x.requestBody.readBytes().decodeToString() }
            // A length of -1 means the reply has no body.
            x.sendResponseHeaders(200, -1); x.close()
        }
        web.start()
        // Point the program's provider listing and journal reports at this server.
        System.setProperty("obbebex.providers", "http://127.0.0.1:${web.address.port}/providers.json")
        System.setProperty("obbebex.report", "http://127.0.0.1:${web.address.port}/report")
    }

    @AfterTest fun tearDown() {
        web.stop(0)
        System.clearProperty("obbebex.providers"); System.clearProperty("obbebex.report")
    }

    private fun text(id: Int, vararg args: Any) = Strings.string(id, *args)

    private fun ComposeUiTest.root(service: FakeService) {
        Service.backend = service
        // The prefs are read once before composing, so Root starts from what the service already
        // holds.
        val initial = Service.saved()
        setContent {
            val uris = object : UriHandler { override fun openUri(uri: String) { opened += uri } }
            // Root opens links through LocalUriHandler, so a tap on a provider link lands in
            // opened instead of a browser.
            CompositionLocalProvider(LocalUriHandler provides uris) { ObbebexTheme(dark = false) { Root(initial, visible = true) } }
        }
    }

    private fun ComposeUiTest.await(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun welcomeThenImportAndSave() = runComposeUiTest {
        val service = FakeService()
        root(service)
        onNodeWithText(text(R.string.welcome_title)).assertExists()
        // The add-key button is found by its literal text, not through a string resource.
        onNodeWithText("Добавить ключ").performClick()
        onNode(hasSetTextAction()).performTextInput(saved)
        onNodeWithText(text(R.string.import_check)).performClick()
        // FakeService gives every http catalogue the title Harbour, so its appearance means the
        // check succeeded.
        await("Harbour")
        onNodeWithText(text(R.string.import_save)).performClick()
        await(text(R.string.tab_paths))
        assertEquals(saved, service.source)
    }

    /**
     * rootSave is called directly. A link the service rejects must leave only the save request and
     * keep the version at 0. An accepted link, saved while a tunnel is being proved, also sends
     * connect and raises the version to 1.
     */
    @Test fun rejectedSaveNeitherReconnectsNorReloads() {
        val service = FakeService(saved)
        Service.backend = service
        val version = mutableIntStateOf(0)
        runBlocking { rootSave("not a link", mutableStateOf(TunnelState.Proving(1)), version) }
        assertEquals(listOf("save"), service.ops())
        assertEquals(0, version.intValue)
        runBlocking { rootSave(saved, mutableStateOf(TunnelState.Proving(1)), version) }
        assertEquals(listOf("save", "save", "connect"), service.ops())
        assertEquals(1, version.intValue)
    }

    @Test fun connectHeroStatesAndDisconnect() = runComposeUiTest {
        val service = FakeService(saved)
        root(service)
        await(text(R.string.state_off_hint))
        service.state = JSONObject().put("state", "loading")
        await(text(R.string.state_loading))
        service.state = JSONObject().put("state", "proving").put("attempt", 1)
        // The progress answer's total of 262144 bytes shows as 256 KB.
        await(text(R.string.counter_of, "256 KB"))
        service.state = JSONObject().put("state", "failed").put("reason", "CATALOGUE").put("detail", "HTTP 404")
        await(text(R.string.fail_catalogue))
        // The HTTP 404 detail maps to its own reason text, shown with a capital first letter.
        await(text(R.string.reason_http_404).replaceFirstChar { it.uppercase() })
        onNodeWithText(text(R.string.retry)).performClick()
        // Retry sends connect, which turns the fake on with its 262144-byte proof.
        await(text(R.string.delivered_amount, "256 KB"))
        onNodeWithText(text(R.string.disconnect)).performClick()
        await(text(R.string.state_off_hint))
        assertEquals(listOf("connect", "disconnect"), service.ops().filter { it == "connect" || it == "disconnect" })
    }

    @Test fun statusAccountAllLogAndPaths() = runComposeUiTest {
        // A provider whose total and expire are both 0 shows as a forever account.
        val service = FakeService(saved, """{"title":"North Harbour","total":0,"expire":0}""")
        // Connected before Root starts, so the status answer already carries the two paths and
        // their receipts.
        service.call(JSONObject().put("op", "connect"))
        root(service)
        await("North Harbour")
        await(text(R.string.account_forever))
        onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(R.string.status_all)))
        onNodeWithText(text(R.string.latest_receipts)).assertExists()
        onNodeWithText(text(R.string.status_all)).performClick()
        // The ten-second-old receipt and the fifteen-minute-old one fall under now and earlier.
        await(text(R.string.now))
        await(text(R.string.earlier))
        onNodeWithText(text(R.string.tab_paths)).performClick()
        await(Strings.plural(R.plurals.paths_count, 2, 2))
        onNodeWithText("north").assertExists()
    }

    @Test fun menuDirectAutostartLicensesAndHow() = runComposeUiTest {
        val service = FakeService(saved)
        root(service)
        val menu = { onNodeWithContentDescription(text(R.string.menu)).performClick() }
        // The menu item and the preset are matched by their literal English text.
        menu(); onNodeWithText("Sites around the VPN").performClick()
        onNodeWithText("Steam downloads").performClick()
        onNodeWithText(Strings.dApply).performClick()
        // The preset reaches the service only as direct text, so the test waits for one of its
        // hosts to appear there.
        waitUntil(timeoutMillis = 10_000) { "steampowered.com" in service.direct }
        menu(); onNodeWithText(text(R.string.killed_autostart)).performClick()
        waitUntil(timeoutMillis = 10_000) { service.autostart }
        menu(); onNodeWithText(text(R.string.licenses)).performClick()
        await("Kotlin standard library")
        onNodeWithText(text(R.string.close)).performClick()
        menu(); onNodeWithText(text(R.string.how_it_works)).performClick()
        await(text(R.string.how_1))
    }

    @Test fun providersListingAndLink() = runComposeUiTest {
        root(FakeService())
        await("Провайдеры")
        onNodeWithText("Провайдеры").performClick()
        await("North")
        onNodeWithText(text(R.string.providers_open)).performClick()
        assertEquals(listOf("https://north.example/"), opened)
    }

    @Test fun journalConsentStoredAndEventsReported() = runComposeUiTest {
        // Deleting the stored consent makes the journal ask again.
        java.io.File(Instance.dir, "journal.properties").delete()
        // The source holds an order code, so the reported events carry it.
        val service = FakeService("https://joinorden.com/hsub/ORDEN-ABCDE-12345")
        root(service)
        await(text(R.string.journal_title))
        // Real sending is switched on once the prompt is showing, so reports go to the local
        // /report handler.
        DesktopJournal.sender = { it.send() }
        onNodeWithText(text(R.string.journal_allow)).performClick()
        assertEquals(true, DesktopJournal.consent())
        onNodeWithText(text(R.string.connect)).performClick()
        waitUntil(timeoutMillis = 10_000) { Tunnel.state.value is TunnelState.On }
        // Replays a change from Off to the live On state, so an up event is written and posted.
        DesktopJournal.stateForTest(TunnelState.Off)
        DesktopJournal.stateForTest(Tunnel.state.value)
        assertTrue(synchronized(posted) { posted.any { "\"ev\":\"up\"" in it && "ORDEN-ABCDE-12345" in it } })
    }

    @Test fun secondStartWakesTheFirst() {
        val woke = CountDownLatch(1)
        // The first acquire holds the instance and keeps its wake callback. The second acquire
        // fails and wakes the first, which the latch must see within five seconds.
        assertTrue(Instance.acquire { woke.countDown() })
        assertFalse(Instance.acquire {})
        assertTrue(woke.await(5, TimeUnit.SECONDS))
    }
}

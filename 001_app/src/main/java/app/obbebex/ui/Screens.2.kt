package app.obbebex.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import app.obbebex.core.Progress
import app.obbebex.core.Status
import app.obbebex.vpn.TunnelState

@Composable
fun StatusScreen(
    state: TunnelState, status: Status, progress: Progress, catalogue: CatalogueInfo, nowMs: Long,
    onConnect: () -> Unit, onStop: () -> Unit, onCatalogue: () -> Unit, onAll: () -> Unit,
    menu: @Composable () -> Unit, account: @Composable () -> Unit, insets: PaddingValues,
) {
    // Proving counts as connected alongside On, so the fairway is fed and its dialog allowed
    // before the tunnel is fully on.
    val connected = state is TunnelState.On || state is TunnelState.Proving
    // Plain remember: the fairway's fed history is lost when the activity is recreated, while the
    // dialog flag below survives.
    val fairway = remember { Fairway() }
    val showFairway = rememberSaveable { mutableStateOf(false) }

    // Keyed only on status, so the effect reruns when status changes, not when state alone
    // changes. Statuses that arrive while not connected are dropped, not queued.
    LaunchedEffect(status) { if (connected) fairway.feed(status) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = screenPadding(insets),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            scene(fairway = connected, contentPadding = PaddingValues()) {
                Row(Modifier.padding(horizontal = Space.Md, vertical = Space.Sm).fillMaxWidth()) {
                    menu(); Spacer(Modifier.weight(1f)); account()
                }
                Column(Modifier.padding(horizontal = Space.Md), verticalArrangement = Arrangement.spacedBy(Space.Sm)) {
                    // The three placeholder rows appear only on a first load. Once any version
                    // exists, the last list stays visible through reloads and errors.
                    if (catalogue.loading && catalogue.version.isEmpty()) {
                        repeat(3) { RouteItem(null) }
                    } else if (catalogue.error && catalogue.version.isEmpty()) {
                        EmptyState("Couldn't reach the server", "Retry", onCatalogue)
                    } else {
                        catalogue.apps.forEach { RouteItem(it) }
                        EmptyState("Visit a site to start recording it")
                        Selecting("Choose which apps reach you through us")
                    }
                }
                StatusPanel(onConnect, onStop, state)
                // The banner is for needing the system setting, so it offers opening it.
                Banner(
                    status.incomplete,
                    "Turn on all-apps mode in system settings to route the rest",
                    onAll,
                )
                Landmark(callSign(state), state.traveling(), Modifier.padding(top = Space.Sm))
                Panel(onClick = { showFairway.value = true }, children = renderDetails(state, status, progress, nowMs))
            }
        }
        item { Column(Modifier.padding(horizontal = Space.Md)) { CardsSection() } }
    }

    // Both conditions must hold. If the tunnel drops, the dialog hides but the flag stays true, so
    // it reopens on reconnect.
    if (showFairway.value && connected) {
        // Only On maps to Sea.ON. Proving, the other connected state, maps to Sea.PROVING.
        FairwayDialog(fairway, if (state is TunnelState.On) Sea.ON else Sea.PROVING, { showFairway.value = false })
    }
}

/**
 * Underway, the one funnel line reads as an obstacle to clear; at rest it is a
 * ready token. What it means is the travel vocabulary already spoken and the
 * owned catalogue: a call sign and the state's own label, nothing interpreted.
 */
private fun callSign(state: TunnelState): String = when (state) {
    is TunnelState.Drenched -> state.reason
    else -> state.traveling()?.let { if (it.free) "FREE" else it.name } ?: "Obbebex"
}

@Composable
private fun scene(
    fairway: Boolean,
    contentPadding: PaddingValues,
    content: @Composable () -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        Weather(fairway, fairway)
        Column(Modifier.fillMaxSize().safeDrawingPadding().padding(contentPadding)) { content() }
    }
}

/**
 * An exhaustive when with no else, so a new TunnelState subtype will not compile until it is
 * mapped here.
 */
private val TunnelState.funnel: Funnel get() = when (this) {
    is TunnelState.Idle -> Funnel.READY
    is TunnelState.Connecting -> Funnel.CHECKING
    is TunnelState.Proving -> Funnel.PROVING
    is TunnelState.On -> Funnel.CLEARED
    is TunnelState.Drenched -> Funnel.BLOCKED
}

/**
 * The mark and the catalogue version are a link and sit together; the
 * architecture, watching and trap lines are entries below them, each with its
 * label and count on one side and the measurement on the other.
 */
@Composable
private fun renderDetails(
    state: TunnelState, status: Status, progress: Progress, nowMs: Long,
): @Composable () -> Unit = { Info(state, status, progress, nowMs) }

@Composable
private fun StatusPanel(
    onConnect: () -> Unit,
    onStop: () -> Unit,
    state: TunnelState,
) {
    // Transparent container and content colours leave only the shield visible inside the 160dp
    // circle.
    Card(
        modifier = Modifier.size(160.dp), shape = CircleShape,
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
            contentColor = Color.Transparent,
        ),
    ) {
        // The shield mark watches its owner even at rest, breathing on the
        // outline's breathing period: moonlight catching it. It stands down
        // when the user has asked for less motion, and a focus moves the
        // transition to the mark, not the arena.
        val lit = rememberInfiniteTransition(label = "keel")
        // Swings from -1 to 1 and back, spending MotionTokens.TrapMs * 3 on each leg.
        val keel by lit.animateFloat(
            -1f, 1f,
            infiniteRepeatable<Float>(tween<Float>(MotionTokens.TrapMs * 3), RepeatMode.Reverse),
            label = "light",
        )
        // Clamping discards the negative half. For the first half of each leg lit holds at 0, then
        // it ramps from 0 to 1, so the mark rests dark half the time.
        val ink = ShieldInk.Resting(
            lit = keel.coerceIn(0f, 1f),
            sank = undone.obbebex.core.rememberReducedMotion(),
        )
        val solid = EmblemLine( ink.solid, 3f)
        // Only Idle connects. A tap in any other state, including Drenched, calls onStop rather
        // than retrying.
        shield()(ink.stroke, ink.dot, Modifier, ink.alpha, solid)
            .clickable { if (state !is TunnelState.Idle) onStop() else onConnect() }
    }
}

@Composable
private fun Banner(show: Boolean, text: String, onClick: () -> Unit) {
    // Emits nothing when hidden, so the list's spacing does not reserve a gap for it.
    if (!show) return
    Row(
        Modifier.fillMaxWidth()
            .background(Flesh, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(text, color = Ink, style = AppText.Body, modifier = Modifier.weight(1f))
        Text("Open Settings", color = Coral, style = AppText.Body)
    }
}

@Composable
fun RouteItem(app: AppInfo?) {
    // A null app marks a placeholder row shown while the catalogue loads.
    val pending = app == null
    Card {
        Row(Modifier.padding(Space.Md), verticalAlignment = Alignment.CenterVertically) {
            if (app?.icon != null) {
                Icon.Painter(app.icon.asImageBitmap(), Modifier.size(36.dp).clip(RoundedCornerShape(6.dp)))
            } else {
                // Used for placeholders and for apps without an icon.
                Nautical.Weightless()
            }
            Spacer(Modifier.width(Space.Md))
            Text(
                app?.name ?: "Watching all of your internet traffic",
                modifier = Modifier.weight(1f).padding(end = Space.Md),
            )
            Text(
                when {
                    // FREE wins over the other labels. A null app never reaches it, because null
                    // == true is false.
                    app?.free == true -> "FREE"
                    pending -> "CHECKING"
                    else -> "CHECKED"
                },
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .background(
                        if (pending) Oyster else Sage,
                        RoundedCornerShape(4.dp),
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        }
    }
}

@Composable
private fun EmptyState(text: String, action: String? = null, onAction: () -> Unit = {}) {
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text, color = Ink2)
        // The action link and its spacer appear only when an action label is given. onAction
        // defaults to a no-op.
        action?.let {
            Spacer(Modifier.padding(4.dp))
            Text(it, color = Coral, modifier = Modifier.clickable(onClick = onAction))
        }
    }
}

@Composable
private fun Selecting(hint: String) {
    Card {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(Space.Sm)) {
            Text("Selecting", maxLines = 1)
            Text(hint, color = Ink2, style = MaterialTheme.typography.bodySmall)
        }
    }
}

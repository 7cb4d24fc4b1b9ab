/*
 * Renders the hero card for the current TunnelState by filling the top and bottom slots of
 * HeroLayout differently for each state. Off and Loading show a hint above a large status label.
 * Proving and On put the live chart on top, with either the proof counter or the finished proof's
 * size and timings below. Failed shows a title and hint chosen by its reason. onOpen reaches only
 * the live chart.
 */
package app.obbebex.ui

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.R
import app.obbebex.R as Res
import app.obbebex.bytes
import app.obbebex.core.Progress
import app.obbebex.millis
import app.obbebex.vpn.TunnelState

/** Hero card describing the current tunnel state. */
@Composable
internal fun StatusHero(state: TunnelState, progress: Progress, fairway: Fairway, onOpen: () -> Unit) {
    // The palette's onSurfaceVariant and tertiary colours tint every secondary line below.
    val c = Fv.palette
    // Raw resources are needed because the bytes and millis formatters build the format arguments
    // for the proof strings in the On branch.
    val res = LocalContext.current.resources
    // Live chart shared by the proving and connected states
    val live: @Composable (Sea) -> Unit = { sea ->
        LiveChart(
            fairway,
            sea,
            Modifier.padding(top = 4.dp).fillMaxWidth().aspectRatio(1.7f),
            onOpen = onOpen,
        )
    }

    // Proving and On share the live chart and differ only in its Sea. Off, Loading and Failed
    // show no chart.
    when (state) {
        is TunnelState.Off -> HeroLayout(
            top = {
                Text(stringResource(R.string.hero_off_hint), color = c.onSurfaceVariant, style = Fv.type.body)
            },
            bottom = {
                Text(stringResource(R.string.hero_off), color = c.onSurfaceVariant, style = Fv.type.display)
            },
        )

        // Loading is matched without is, so it is a single object carrying no data, unlike the
        // other states.
        TunnelState.Loading -> HeroLayout(
            top = {
                Text(
                    stringResource(Res.string.status_loading_hint),
                    style = Fv.type.bodyMedium,
                    color = c.onSurfaceVariant,
                )
            },
            bottom = {
                Text(stringResource(Res.string.status_loading), color = c.onSurfaceVariant, style = Fv.type.display)
            },
        )

        is TunnelState.Proving -> HeroLayout({ live(Sea.PROVING) }, { ProofCounter(progress) })

        is TunnelState.On -> HeroLayout({ live(Sea.ON) }) {
            // The proof size is formatted by res.bytes before being inserted into the display-size
            // headline.
            Text(stringResource(R.string.hero_proof_size, res.bytes(state.proof.bytes)), style = Fv.type.display)
            // Two formatted durations fill this one string: the total proof time and the time to
            // first byte.
            Text(
                stringResource(
                    R.string.hero_proof_time,
                    res.millis(state.proof.ms),
                    res.millis(state.proof.firstByteMs),
                ),
                color = c.onSurfaceVariant,
                style = Fv.type.metric,
            )
            // The tertiary caption appears only when fromSaved is true, and adds no other change
            // to the layout.
            if (state.fromSaved) {
                Text(stringResource(R.string.hero_from_saved), color = c.tertiary, style = Fv.type.caption)
            }
        }

        is TunnelState.Failed -> HeroLayout(
            bottom = {
                val (title, hint) = when (state.reason) {
                    // This when is used as an expression with no else, so every Reason value must
                    // map to a title and hint pair or compilation fails.
                    TunnelState.Reason.NO_CATALOGUE -> R.string.failed_no_catalogue to R.string.failed_no_catalogue_hint
                    // Only CATALOGUE also passes state.detail through catalogueReason. A non-null
                    // result is capitalised, given a full stop and placed before the hint. For
                    // example, "timed out" becomes "Timed out." followed by a space and the hint.
                    TunnelState.Reason.CATALOGUE -> R.string.failed_catalogue to R.string.failed_catalogue_hint
                    TunnelState.Reason.PERMISSION -> R.string.failed_permission to R.string.failed_permission_hint
                    TunnelState.Reason.ESTABLISH -> R.string.failed_establish to R.string.failed_establish_hint
                    TunnelState.Reason.TUNNEL -> R.string.failed_tunnel to R.string.failed_tunnel_hint
                }
                val reason = if (state.reason == TunnelState.Reason.CATALOGUE) catalogueReason(state.detail) else null
                Text(stringResource(title), style = Fv.type.headline)
                Text(
                    listOfNotNull(
                        reason?.replaceFirstChar { it.uppercase() }?.let { "$it." },
                        stringResource(hint),
                    ).joinToString(" "),
                    color = c.onSurfaceVariant,
                    style = Fv.type.body,
                )
            },
        )
    }
}

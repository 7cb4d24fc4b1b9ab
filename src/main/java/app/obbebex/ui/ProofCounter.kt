/*
 * Shows how much has been proven: the byte count, the total beside it when known, and a full-width
 * wavy bar below that animates toward the proven fraction, or runs indeterminate when no total
 * exists.
 */
package app.obbebex.ui

import app.obbebex.R as Res
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearWavyProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.bytes
import app.obbebex.core.Progress

/** Proven byte count with a progress bar; the bar is indeterminate while the total is unknown. */
@Composable
internal fun ProofCounter(p: Progress) {
    val res = LocalContext.current.resources
    Row(verticalAlignment = Alignment.Top) {
        // Both texts align by baseline, so the large count and the smaller caption share one text
        // line despite their different sizes.
        Text(
            res.bytes(p.bytes),
            style = Fv.type.metricLarge,
            modifier = Modifier.alignByBaseline(),
        )
        // A total of zero or less counts as unknown, so the caption is left out.
        if (p.total > 0) {
            Spacer(Modifier.width(6.dp))
            Text(
                stringResource(Res.string.proof_of, res.bytes(p.total)),
                style = Fv.type.caption,
                color = Fv.colors.onSurfaceVariant,
                modifier = Modifier.alignByBaseline(),
            )
        }
    }
    if (p.total > 0) {
        // For example, 300 of 1200 bytes gives 0.25; a count above the total is clamped to 1.
        val target = (p.bytes.toFloat() / p.total).coerceIn(0f, 1f)
        // Eases the bar toward each new target instead of jumping.
        val animated by animateFloatAsState(target, MaterialTheme.motionScheme.fastSpatialSpec())
        LinearWavyProgressIndicator(
            progress = { animated },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
        )
    } else {
        // Also avoids dividing by a zero total.
        LinearWavyProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
    }
}

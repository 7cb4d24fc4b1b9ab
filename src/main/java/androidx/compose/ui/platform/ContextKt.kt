/*
 * Exposes the desktop activity object as the Compose Context local, so code that reads
 * LocalContext works without a provider.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import app.obbebex.desktop.TheActivity

val LocalContext: ProvidableCompositionLocal<Context> = staticCompositionLocalOf { TheActivity }

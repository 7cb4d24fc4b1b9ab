package app.obbebex.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import kotlinx.coroutines.delay

/** One short message; a new one per call, so the same text twice shows twice. */
private class ToastMessage(val text: String, val long: Boolean)

// The message the window shows now, or null.
private val toastShown = mutableStateOf<ToastMessage?>(null)

/** Shows [text] at the foot of the window for a few seconds, longer when [long]. */
fun Context.toast(text: String, long: Boolean) {
    toastShown.value = ToastMessage(text, long)
}

/** The place toasts show in: put once in the window's root; its own popup layer stacks above an open sheet. */
@Composable
fun ToastHost() {
    val toast = toastShown.value ?: return
    val c = Fv.colors
    LaunchedEffect(toast) {
        delay(if (toast.long) 3500L else 2000L)
        // Clears only its own message, not one that came after it.
        if (toastShown.value === toast) toastShown.value = null
    }
    // A new popup for each toast, so it stacks above a sheet opened while an earlier one showed.
    key(toast) {
        Popup(Alignment.BottomCenter) {
            Text(
                toast.text,
                color = c.inverseOnSurface,
                style = Fv.type.bodySmall,
                modifier = Modifier.padding(24.dp).background(c.inverseSurface, RoundedCornerShape(12.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            )
        }
    }
}

package app.obbebex

import android.app.Activity

/** Privacy policy page. */
const val PRIVACY_URL = "https://site.example/obbebex/privacy/"

/** Runs [onUnlocked] right away. */
fun Activity.unlockThen(onUnlocked: () -> Unit) {
    // Runs synchronously on the calling thread, before this function returns.
    onUnlocked()
}

package app.obbebex.desktop

import android.app.Activity

/** The one activity of the desktop app: the window's context, LocalContext's default. */
object TheActivity : Activity()

/*
 * Supplies context services on the desktop: preferences become properties files under
 * Instance.dir, string lookups go through Resources.get, and system services are built on request.
 * startActivity matches intents only by action, so any other action does nothing.
 */
package android.content

import android.app.ActivityManager
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.PowerManager

import app.obbebex.desktop.Instance

import java.awt.Desktop
import java.io.File
import java.net.URI

open class Context {
  companion object {
    const val MODE_PRIVATE = 0
  }

  val packageName = "app.obbebex.desktop"
  val resources get() = Resources.get
  val contentResolver = ContentResolver()
  val applicationInfo = ApplicationInfo()
  val assets = AssetManager()
  /**
   * Each call builds a new SharedPreferences over name.properties in Instance.dir, so callers do
   * not share one instance.
   */
  fun getSharedPreferences(name: String, mode: Int) =
    SharedPreferences(File(Instance.dir, "$name.properties"))

  fun getString(id: Int, vararg args: Any) = resources.getString(id, *args)

  // View opens the system browser, send copies the text to the clipboard
  fun startActivity(intent: Intent) {
    when {
      intent.action == Intent.ACTION_VIEW ->
        Desktop.getDesktop().browse(URI(intent.data.toString()))

      intent.action == Intent.ACTION_SEND ->
        ClipboardManager().setPrimaryClip(ClipData.newPlainText("", intent.getText()))
    }
  }

  /**
   * Returns a new manager on every call; unknown classes give null, and the unchecked cast matches
   * because each branch returns an instance of the class it compares against.
   */
  fun <T> getSystemService(c: Class<T>): T? = when (c) {
    ClipboardManager::class.java -> ClipboardManager()
    ActivityManager::class.java -> ActivityManager()
    PowerManager::class.java -> PowerManager()
    else -> null
  } as T?

  val noBackupFilesDir: File get() = Instance.dir
}

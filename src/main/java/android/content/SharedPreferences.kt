package android.content

import java.io.File
import java.util.Properties

class SharedPreferences(private val file: File) {
  inner class Editor {
    private val changes = HashMap<String, String>()
    fun putBoolean(key: String, v: Boolean) = also { changes[key] = v.toString() }
    fun putLong(key: String, v: Long) = also { changes[key] = v.toString() }
    fun apply() {
      // Locks the outer object, as the @Synchronized getters do, so reads never see a half-applied
      // batch. The class lock is shared by every instance, so writes of one file never interleave,
      // and the file is read again first, so keys another instance saved since are kept.
      synchronized(SharedPreferences::class.java) { synchronized(this@SharedPreferences) {
        runCatching { file.inputStream().use { props.load(it) } }
        props.putAll(changes)
        // Write failures are swallowed, leaving changes in memory only.
        runCatching {
          file.parentFile.mkdirs()
          file.outputStream().use { props.store(it, null) }
        }
      } }
    }
  }

  private val props = Properties()

  /**
   * A missing or unreadable file leaves the preferences empty.
   */
  init {
    runCatching {
      file.inputStream().use { props.load(it) }
    }
  }

  @Synchronized
  fun contains(key: String) = props.containsKey(key)

  @Synchronized
  fun getBoolean(key: String, def: Boolean) = props.getProperty(key)?.toBooleanStrictOrNull() ?: def

  @Synchronized
  fun getLong(key: String, def: Long) = props.getProperty(key)?.toLongOrNull() ?: def

  fun edit() = Editor()
}

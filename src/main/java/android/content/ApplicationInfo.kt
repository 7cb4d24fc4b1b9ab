/*
 * Supplies application info whose only member is a fixed native library directory string.
 */
package android.content

class ApplicationInfo {
  val nativeLibraryDir = ""
}

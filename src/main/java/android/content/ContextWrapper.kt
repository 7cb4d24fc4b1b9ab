/*
 * Context subclass whose base context is always the wrapper itself.
 */
package android.content

open class ContextWrapper : Context() {
  val baseContext: Context get() = this
}

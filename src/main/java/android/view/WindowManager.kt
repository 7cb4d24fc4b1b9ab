/*
 * Window.addFlags ignores its argument, so FLAG_SECURE's value has no effect there.
 */
package android.view

object WindowManager {
    object LayoutParams { const val FLAG_SECURE = 8192 }
}

/*
 * Stores ARGB pixels row by row in one int array.
 */
package android.graphics

class Bitmap private constructor(val width: Int, val height: Int) {
    val pixels = IntArray(width * height)
    /**
     * The index is y * width + x, so with width 4 the point (1, 2) lands at 9.
     */
    fun setPixel(x: Int, y: Int, color: Int) { pixels[y * width + x] = color }

    enum class Config { ARGB_8888 }

    companion object {
        /**
         * The config is ignored.
         */
        fun createBitmap(w: Int, h: Int, c: Config) = Bitmap(w, h)
    }
}

/*
 * Colors are packed ARGB ints, so WHITE is -1 and BLACK is -16777216.
 */
package android.graphics

object Color {
    const val WHITE = 0xFFFFFFFF.toInt()
    const val BLACK = 0xFF000000.toInt()
}

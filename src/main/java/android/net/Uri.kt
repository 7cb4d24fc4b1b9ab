/*
 * Wraps a string without parsing it; toString returns the input unchanged.
 */
package android.net

class Uri private constructor(private val s: String) {
    override fun toString() = s
    companion object {
        fun parse(s: String) = Uri(s)
    }
}

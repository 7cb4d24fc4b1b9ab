/*
 * Serves strings through one shared instance, since the constructor is private.
 */
package android.content.res

import app.obbebex.desktop.Strings

class Resources private constructor() {
    companion object {
        val get = Resources()
    }

    val configuration = Configuration()
    /**
     * Formats through Strings.string; getQuantityString passes the count n to Strings.plural to
     * choose the form.
     */
    fun getString(id: Int, vararg args: Any): String = Strings.string(id, *args)
    fun getQuantityString(id: Int, n: Int, vararg args: Any): String = Strings.plural(id, n, *args)
}

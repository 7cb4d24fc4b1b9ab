/*
 * Offers only putBoolean, whose empty body keeps none of the values passed in.
 */
package android.os

class PersistableBundle {
    fun putBoolean(key: String, v: Boolean) {}
}

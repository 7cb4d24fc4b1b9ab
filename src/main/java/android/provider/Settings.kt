/*
 * Reading a global float setting always returns the caller's default, whatever the resolver or
 * name.
 */
package android.provider

import android.content.ContentResolver

object Settings {
    object Global {
        const val ANIMATOR_DURATION_SCALE = "animator_duration_scale"
        fun getFloat(cr: ContentResolver, name: String, def: Float) = def
    }
}

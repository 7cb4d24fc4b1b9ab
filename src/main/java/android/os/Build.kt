/*
 * Device fields are constants.
 */
package android.os

object Build {
    const val MANUFACTURER = ""
    const val MODEL = ""

    object VERSION {
        const val RELEASE = ""
        /**
         * With SDK_INT 0, any check against R (30) or S (31) is false.
         */
        const val SDK_INT = 0
    }
    object VERSION_CODES { const val R = 30; const val S = 31 }
}

package app.obbebex.desktop

/** A saved profile. */
data class Saved(
    /** Where the profile came from, or null if nothing is saved. */
    val source: String?,
    /** The name it was saved under. */
    val title: String,
    val paths: Int,
    /** When it was saved, in epoch milliseconds, 0 if not saved at all. */
    val updatedMs: Long,
    /** The provider it came from, when there is one. */
    val provider: app.obbebex.Provider?,
    val autostart: Boolean,
    val direct: String = "",
) {
    /**
     * NONE has a null source and updatedMs 0, with autostart off and direct empty.
     */
    companion object {
        /** Nothing saved at all. */
        val NONE = Saved(null, "", 0, 0L, null, false)
    }
}

package app.obbebex.ui

/**
 * Declaration order sets ordinal and compareTo. Reordering changes sorting.
 */
enum class VoyageKind { DELIVERED, SURVEY, BLOCKED }

/** How long one voyage of this kind stays at sea, in seconds. */
val VoyageKind.seconds: Float
    get() = when (this) {
        VoyageKind.DELIVERED -> 1.6f
        VoyageKind.SURVEY -> 2.2f
        VoyageKind.BLOCKED -> 1.4f
    }

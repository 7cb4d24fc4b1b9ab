package app.obbebex.ui

/**
 * Declaration order sets ordinal and compareTo. Reordering changes sorting.
 */
enum class VoyageKind { DELIVERED, SURVEY, BLOCKED }

package app.obbebex.ui

/**
 * Data class: equality covers all four fields, so the same path at another atMs differs.
 */
data class Voyage(val path: String, val kind: VoyageKind, val bytes: Long, val atMs: Long)

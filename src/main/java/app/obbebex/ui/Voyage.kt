package app.obbebex.ui

/**
 * Data class: equality covers all four fields, so the same path at another atMs differs.
 */
data class Voyage(val path: String, val kind: VoyageKind, val bytes: Long, val atMs: Long)

/** A voyage under way on the chart: it sets sail at [startNs] on the frame clock. */
internal class Ship(val voyage: Voyage, val startNs: Long)

package app.obbebex.ui

/** One packet dot: its birth time and lateral offset. */
internal class Dot(val bornNs: Long, val lateral: Float)

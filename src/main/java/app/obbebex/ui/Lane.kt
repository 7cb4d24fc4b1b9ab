/*
 * Immutable value with one lane's fields; label is the only nullable one.
 */
package app.obbebex.ui

data class Lane(
    val id: String,
    val kind: LaneKind,
    val rail: String,
    val label: String?,
    val number: Int,
    val soundingMs: Long,
    val trippedLeftMs: Long,
    val asleep: Boolean,
)

/*
 * Fixed set of four lane categories held by Lane.kind.
 */
package app.obbebex.ui

enum class LaneKind { LEADER, STANDBY, BLOCKED, CABLE }

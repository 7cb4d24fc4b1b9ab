/*
 * Names the four characters Status.mood can give a path, checked in priority order.
 */
package app.obbebex.ui

enum class Mood {
    LEADING,
    RESERVE,
    SCOUTING,
    BENCHED,
}

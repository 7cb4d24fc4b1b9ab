package app.obbebex.ui

/** The chart's weather, one per tunnel state: only ON lights the leading lane. */
enum class Sea { OFF, LOADING, PROVING, ON, FAILED }

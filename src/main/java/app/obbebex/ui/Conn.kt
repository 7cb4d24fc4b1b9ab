package app.obbebex.ui

/** Tunnel connection state. */
enum class Conn { OFF, WORKING, ON, FAILED }

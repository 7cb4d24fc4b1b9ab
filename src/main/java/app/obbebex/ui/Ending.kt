package app.obbebex.ui

/** Ways a run can end. */
enum class Ending { DELIVERED, CLOSED, RESET, HANDSHAKE, SILENCE, STALL, TIMEOUT }

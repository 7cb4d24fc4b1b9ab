package app.obbebex.ui

/** Kind of failure when fetching the catalogue. */
enum class CatalogueProblem { HTTP, HOST, TIMEOUT, TLS, NO_PATHS, PATH, FORMAT, CONNECT }

package app.obbebex.core.mobile

import app.obbebex.desktop.Service

/**
 * Stub of the mobile binding surface. Every body returns an inert default;
 * [start] does not launch anything.
 */
object Mobile {
    fun start(catalogue: String, socksPort: Long, network: String) {}
    fun stop() {}

    fun setMemoryFile(path: String) {}
    fun setCrashFile(path: String) {}
    fun setDevice(a: String, b: String, c: String, d: String) {}
    fun setNetwork(network: String) {}
    fun socksUser(): String = ""
    fun socksPass(): String = ""
    // Always returns an empty JSON object here.
    fun proveDelivery(a: String, b: Long): String = "{}"
    fun proofProgress(): String = Service.text("progress", "{}")
    /**
     * The url goes to the same import call as importCatalogue, so both give the same result for
     * the same string.
     */
    fun fetchCatalogue(url: String): String = Service.importCatalogue(url)
    fun reload(text: String): String = "{}"
    fun importCatalogue(input: String): String = Service.importCatalogue(input)
    fun statusJSON(): String = Service.text("status", "{}")
    /**
     * Returns exactly what statusJSON returns.
     */
    fun screenStatusJSON(): String = statusJSON()

    fun setHostedKinds(kinds: String) {}
    /**
     * Always an empty JSON array, since setHostedKinds and setHostedEndpoint store nothing.
     */
    fun hostedJSON(): String = "[]"
    fun setHostedEndpoint(id: String, port: Long, user: String, pass: String) {}

    fun version(): String = Service.version()

    fun setMemoryLimit(bytes: Long) {}

    fun memoryJSON(): String = "{}"
}

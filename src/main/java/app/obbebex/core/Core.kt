package app.obbebex.core

import app.obbebex.core.mobile.Mobile

/**
 * Every call forwards to Mobile; the JSON-returning calls are parsed here, so callers only see
 * typed results.
 */
object Core {
    /**
     * Starts the engine with the given catalogue, serving SOCKS on `socksPort` over `network`.
     */
    fun start(catalogue: String, socksPort: Int, network: String) =
        Mobile.start(catalogue, socksPort.toLong(), network)
    /**
     * Stops the engine started by start.
     */
    fun stop() = Mobile.stop()

    /// Tells the engine where its persisted memory file lives.
    fun setMemoryFile(path: String) = Mobile.setMemoryFile(path)

    /// Tells the engine where its crash log file lives.
    fun setCrashFile(path: String) = Mobile.setCrashFile(path)

    /// Hands the engine this device's install id and platform. The network type is set
    /// separately via `setNetwork`.
    fun setDevice(installId: String) = Mobile.setDevice(installId, "Android", "", " ")

    /// Hands the engine the current network type.
    fun setNetwork(network: String) = Mobile.setNetwork(network)

    /// The SOCKS username and password, read from the engine.
    fun socksUser(): String = Mobile.socksUser()
    /**
     * Read from the engine on each call, not stored on this side.
     */
    fun socksPass(): String = Mobile.socksPass()

    /**
     * Asks the engine to prove delivery within `timeoutMs` and parses the result.
     */
    fun proveDelivery(timeoutMs: Int): Proof =
        Proof.parse(Mobile.proveDelivery("", timeoutMs.toLong()))

    /** Current progress of the delivery proof. */
    fun proofProgress(): Progress = Progress.parse(Mobile.proofProgress())

    /** Fetches the catalogue at `url`. */
    fun fetch(url: String): Fetched = Fetched.parse(Mobile.fetchCatalogue(url))

    /** Reloads the engine from the given text. */
    fun reload(text: String): Reloaded = Reloaded.parse(Mobile.reload(text))

    /**
     * Imports catalogue(s) from `input`.
     */
    fun importCatalogue(input: String): Fetched = Fetched.parse(Mobile.importCatalogue(input))

    /**
     * Engine status from statusJSON, which is a separate call from the screen variant below.
     */
    fun status(): Status = Status.parse(Mobile.statusJSON())

    /** The status as shown on the app screen. */
    fun screenStatus(): Status = Status.parse(Mobile.screenStatusJSON())

    /** Picks which kinds this device hosts. */
    fun setHostedKinds(kinds: String) = Mobile.setHostedKinds(kinds)

    /** Every hosted entry with its current state. */
    fun hosted(): List<Hosted> = Hosted.parseAll(Mobile.hostedJSON())

    /** Updates one hosted entry's connection details. */
    fun setHostedEndpoint(id: String, port: Int, user: String, pass: String) = Mobile.setHostedEndpoint(id, port.toLong(), user, pass)

    /** The engine's version string. */
    fun version(): String = Mobile.version()

    /** Sets the engine's memory limit in bytes. */
    fun setMemoryLimit(bytes: Long) = Mobile.setMemoryLimit(bytes)

    /** The engine's memory usage. */
    fun memory(): Memory = Memory.parse(Mobile.memoryJSON())
}

/*
 * Handles the macOS-only work of the desktop app: finding the running .app bundle, offering to
 * copy a bundle run from a disk image into Applications, installing or updating the privileged
 * helper service, and reopening the window from the Dock. Each public method returns early when
 * not on macOS. Shell work goes through run, which gives the exit status and merged output, and
 * through admin, which wraps a shell command in an osascript administrator prompt. quote and
 * appleString escape text for those two layers. answers decides whether the service is alive by
 * polling SocketBackend with a version request.
 */
package app.obbebex.desktop

import java.io.File
import javax.swing.JOptionPane
import org.json.JSONObject

object Mac {
    /**
     * A missing os.name property counts as not macOS.
     */
    private val isMac = (System.getProperty("os.name") ?: "").startsWith("Mac")
    private const val HELPER = "/Library/PrivilegedHelperTools/app.obbebex.daemon"
    private const val APPLICATIONS = "/Applications/Obbebex.app"

    fun isMac() = isMac

    /**
     * The bundle we are running from. jpackage exports the launcher's own path; when it does not, the
     * runtime sits inside it.
     */
    val bundle: File? by lazy {
        // The launcher sits at X.app/Contents/MacOS/launcher, so three parent steps reach X.app.
        val launcher = System.getProperty("jpackage.app-path")?.let { File(it).parentFile?.parentFile?.parentFile }
        // Inside a bundle java.home looks like X.app/Contents/runtime/Contents/Home, so four steps
        // reach X.app; the launcher candidate is tried first.
        val runtime = File(System.getProperty("java.home")).parentFile?.parentFile?.parentFile?.parentFile
        listOfNotNull(launcher, runtime).firstOrNull { it.name.endsWith(".app") && File(it, "Contents/MacOS").isDirectory }
    }
    private val bundledService: File? get() = bundle?.let { File(it, "Contents/MacOS/obbebex-service").takeIf(File::isFile) }

    /**
     * A bundle on the disk image (or under AppTranslocation) offers to copy itself to the Applications
     * folder, starts that copy and quits.
     *
     * @return true if this instance should carry on, false if it should exit at once.
     */
    fun prepare(): Boolean {
        if (!isMac) return true
        val app = bundle ?: return true
        val p = app.path
        // moveToApplications returns true on each of its paths, so a bundle under /Volumes/ or
        // AppTranslocation makes prepare return false once the dialog has run.
        return if (p.startsWith("/Volumes/") || p.contains("/AppTranslocation/")) !moveToApplications(app) else true
    }

    private fun moveToApplications(app: File): Boolean {
        val ru = Strings.russian
        val move = if (ru) "Переместить" else "Move"
        val quit = if (ru) "Выйти" else "Quit"
        val pick = JOptionPane.showOptionDialog(
            null,
            if (ru) "Obbebex запущен с установочного диска.\nПереместить его в папку «Программы»?"
            else "Obbebex is running from its disk image.\nMove it to the Applications folder?",
            "Obbebex", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
            arrayOf(move, quit), move,
        )
        // Any answer but the first button skips copying, including closing the dialog, which gives
        // -1.
        if (pick != 0) return true
        // The copy is tried first without privileges: rm -rf of an absent target still succeeds,
        // and ditto runs only if rm did. If that fails, the same pair runs under an admin prompt,
        // with each path single-quoted for the shell.
        val copied = (run("/bin/rm", "-rf", APPLICATIONS).let { it.ok && run("/usr/bin/ditto", "--noqtn", app.path, APPLICATIONS).ok }) ||
            admin("/bin/rm -rf ${quote(APPLICATIONS)} && /usr/bin/ditto --noqtn ${quote(app.path)} ${quote(APPLICATIONS)}",
                if (ru) "Obbebex копируется в папку «Программы»." else "Obbebex is being copied to Applications.")
        if (!copied) {
            JOptionPane.showMessageDialog(
                null,
                if (ru) "Не удалось скопировать. Перетащите Obbebex в папку «Программы» сами."
                else "Couldn’t copy it. Drag Obbebex to the Applications folder yourself.",
                "Obbebex", JOptionPane.WARNING_MESSAGE,
            )
            return true
        }
        Instance.release()
        // -n makes open start a new instance from the copied bundle.
        run("/usr/bin/open", "-n", APPLICATIONS)
        return true
    }

    /**
     * Make sure the background service is installed and current. The bundle carries it inside, and the
     * admin dialog is asked for only when the installed copy is missing, different or not answering.
     */
    @Synchronized
    fun ensureService(): Boolean {
        if (!isMac) return true
        // Without a bundled service binary nothing can be installed, so this only reports whether
        // a service answers within one second.
        val bundled = bundledService ?: return answers(1000)
        val helper = File(HELPER)
        // The installed helper is kept only when its SHA-256 matches the bundled binary and it
        // replies within 3 s.
        if (helper.isFile && digest(helper).contentEquals(digest(bundled)) && answers(3000)) return true
        val ru = Strings.russian
        val prompt = if (!helper.isFile)
            (if (ru) "Obbebex ставит службу, которая включает VPN на этом Mac. Это нужно один раз." else "Obbebex is installing the service that runs the VPN on this Mac. This is needed once.")
        else
            (if (ru) "Obbebex обновляет свою службу." else "Obbebex is updating its service.")
        if (!admin("${quote(bundled.path)} install", prompt)) return false
        // The newly installed service gets up to 10 s to start answering.
        return answers(10000)
    }

    /** Show the window again when the Dock icon is pressed. */
    fun onReopen(show: () -> Unit) {
        if (!isMac) return
        // Failures here are ignored, so the Dock reopen hook is optional.
        runCatching {
            if (java.awt.Desktop.isDesktopSupported() &&
                java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.APP_EVENT_REOPENED)
            ) java.awt.Desktop.getDesktop().addAppEventListener(java.awt.desktop.AppReopenedListener { show() })
        }
    }

    private fun answers(withinMs: Long): Boolean {
        val deadline = System.currentTimeMillis() + withinMs
        while (true) {
            // Any exception from the call counts as no answer. With withinMs 1000 and 200 ms
            // sleeps this makes about six tries, and always at least one.
            if (runCatching { SocketBackend.call(JSONObject().put("op", "version")); true }.getOrDefault(false)) return true
            if (System.currentTimeMillis() > deadline) return false
            Thread.sleep(200)
        }
    }

    /**
     * A file that cannot be read yields an empty array.
     */
    private fun digest(f: File): ByteArray = runCatching {
        val md = java.security.MessageDigest.getInstance("SHA-256")
        f.inputStream().use { input ->
            val buf = ByteArray(65536)
            var n = input.read(buf)
            while (n >= 0) {
                md.update(buf, 0, n)
                n = input.read(buf)
            }
        }
        md.digest()
    }.getOrDefault(ByteArray(0))

    private fun admin(command: String, prompt: String): Boolean {
        // do shell script hands the command to /bin/sh, so it must already be shell-quoted.
        // appleString then turns it into a valid AppleScript string literal.
        val script = "do shell script \"${appleString(command)}\" " +
            "with prompt \"${appleString(prompt)}\" with administrator privileges"
        val r = run("/usr/bin/osascript", "-e", script)
        if (!r.ok) System.err.println("admin: ${r.output}")
        return r.ok
    }

    /**
     * Ends the quote, adds an escaped quote and reopens, so it's becomes 'it'\''s'.
     */
    private fun quote(path: String) = "'" + path.replace("'", "'\\''") + "'"

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again.
     */
    private fun appleString(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"")

    private class Result(val ok: Boolean, val output: String)

    private fun run(vararg cmd: String): Result = runCatching {
        // stderr is merged into stdout and read in full before waitFor, so the child cannot stall
        // on a full pipe. Any exception becomes a failed Result holding its text.
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        Result(p.waitFor() == 0, out.trim())
    }.getOrElse { Result(false, it.toString()) }
}

/*
 * Sends standard output and error into a log file under the application directory and logs
 * uncaught exceptions there; fatal saves the stack trace as a crash file, shows a Russian or
 * English error dialog, then exits with status 1.
 */
package app.obbebex.desktop

import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import javax.swing.JOptionPane

/**
 * Redirects standard output and error into one log file instead of a console.
 */
object Log {
    fun start() {
        // If the file cannot be opened, start returns and output stays on the original streams;
        // each start truncates the previous log.
        val stream = runCatching {
            PrintStream(
                FileOutputStream(File(Instance.dir, "window.log")),
                true, Charsets.UTF_8
            )
        }.getOrNull() ?: return
        System.setOut(stream)
        System.setErr(stream)
        Thread.setDefaultUncaughtExceptionHandler { thread, t ->
            System.err.println("uncaught in ${thread.name}")
            t.printStackTrace()
        }
    }

    /**
     * Writes the crash to the first writable location, shows an error dialog
     * and exits.
     */
    fun fatal(e: Throwable) {
        // Tries the application directory, then the temp directory; where is the first file
        // written, or null.
        val where = listOf(Instance.dir, File(System.getProperty("java.io.tmpdir"))).firstNotNullOfOrNull { dir ->
            val file = File(dir, "obbebex-crash.log")
            runCatching { file.parentFile.mkdirs(); file.writeText(e.stackTraceToString()) }.map { file }.getOrNull()
        }
        // Dialog failures are swallowed so exitProcess still runs.
        runCatching {
            val message = if (Strings.russian)
                "Obbebex не запустился.\n${e::class.java.simpleName}: ${e.message}\n\nПодробности: " +
                        (where ?: "не удалось записать")
            else "Obbebex could not start.\n${e::class.java.simpleName}: ${e.message}\n\nDetails: " +
                    (where ?: "could not be written")
            JOptionPane.showMessageDialog(null, message, "Obbebex", JOptionPane.ERROR_MESSAGE)
        }
        kotlin.system.exitProcess(1)
    }
}

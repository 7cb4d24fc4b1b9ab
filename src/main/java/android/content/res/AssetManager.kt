/*
 * Opens assets as classpath resources under "/name", and throws FileNotFoundException carrying the
 * name when none exists.
 */
package android.content.res

import java.io.FileNotFoundException
import java.io.InputStream

class AssetManager {
    /** Classpath-Ressource unter `/name`. */
    fun open(name: String): InputStream = AssetManager::class.java.getResourceAsStream("/$name")
        ?: throw FileNotFoundException(name)
}

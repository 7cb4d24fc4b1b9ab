/*
 * Returns Service's saved data; saveDirect calls it to reread after setting rules.
 */
package app.obbebex.desktop

suspend fun rootSaved(): Saved = Service.saved()

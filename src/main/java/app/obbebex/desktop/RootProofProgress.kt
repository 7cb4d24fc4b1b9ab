/*
 * Fetches proof progress straight from Core, without switching to serviceCalls.
 */
package app.obbebex.desktop

import app.obbebex.core.Core
import app.obbebex.core.Progress

suspend fun rootProofProgress(): Progress = Core.proofProgress()

/*
 * Fetches status from Core in the caller's context, not on serviceCalls.
 */
package app.obbebex.desktop

import app.obbebex.core.Core
import app.obbebex.core.Status

suspend fun rootStatus(): Status = Core.status()

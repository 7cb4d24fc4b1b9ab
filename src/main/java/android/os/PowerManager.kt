/*
 * isIgnoringBatteryOptimizations returns null for every package, so callers must handle null.
 */
package android.os

class PowerManager { fun isIgnoringBatteryOptimizations(pkg: String): Boolean? = null }

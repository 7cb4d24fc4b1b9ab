package android.content

/**
 * Holds nothing: the desktop has no content providers, and Settings.Global answers its defaults.
 */
class ContentResolver

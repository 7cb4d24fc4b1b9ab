package app.obbebex.ui

/** Current catalogue. */
data class CatalogueInfo(val present: Boolean, val title: String, val paths: Int, val updatedMs: Long)

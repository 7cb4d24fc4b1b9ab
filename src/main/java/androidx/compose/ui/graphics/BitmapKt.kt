/*
 * Converts Bitmap pixels to a Compose ImageBitmap through an AWT image.
 */
package androidx.compose.ui.graphics

/** Bitmap-Pixel → Compose-ImageBitmap. */
fun android.graphics.Bitmap.asImageBitmap(): ImageBitmap {
    val img = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB)
    // A scansize of width matches Bitmap's row-major layout.
    img.setRGB(0, 0, width, height, pixels, 0, width)
    return img.toComposeImageBitmap()
}

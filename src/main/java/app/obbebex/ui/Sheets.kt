package app.obbebex.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.view.WindowManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obbebex.R
import app.obbebex.desktop.ru
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** The invite sheet: [url] as a QR code and as text, with copy and share. */
@Composable
fun InviteSheet(url: String, onDismiss: () -> Unit) {
    val c = Fv.colors
    val context = LocalContext.current
    val qr = remember(url) { qrImage(url) }
    val text = stringResource(R.string.account_share_text, url)
    val copied = ru("Скопировано", "Copied")
    Sheet(onDismiss) {
        Column(
            Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.account_invite_title), color = c.onSurface, style = Fv.type.title)
            Text(stringResource(R.string.account_invite_text), color = c.onSurfaceVariant, style = Fv.type.bodySmall)
            // Dark modules on white whatever the theme, drawn without smoothing so they stay sharp.
            Image(
                qr, stringResource(R.string.account_qr_cd),
                Modifier.size(220.dp).background(Color.White, RoundedCornerShape(12.dp)).padding(10.dp),
                filterQuality = FilterQuality.None,
            )
            SelectionContainer { Text(url, color = c.onSurface, style = Fv.type.metric) }
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp, Alignment.End), Alignment.CenterVertically) {
                TextButton(onClick = {
                    runCatching { context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("", text)) }
                    context.toast(copied, false)
                }) { Text(stringResource(R.string.key_copy)) }
                Button(onClick = {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                    runCatching { context.startActivity(Intent.createChooser(send, null)) }
                }) { Text(stringResource(R.string.account_share)) }
            }
        }
    }
}

/** The bottom sheet both sheets here sit in: fully open or hidden, under the import sheet's grip. */
@Composable
private fun Sheet(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val c = Fv.colors
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberBottomSheetState(SheetValue.Hidden, setOf(SheetValue.Hidden, SheetValue.Expanded)),
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = c.surfaceContainerHigh,
        dragHandle = { SheetDragHandle(c) },
        content = content,
    )
}

/** [text] as a QR code, one pixel a module with a one-module margin. */
internal fun qrImage(text: String): ImageBitmap {
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 1))
    val bitmap = Bitmap.createBitmap(m.width, m.height, Bitmap.Config.ARGB_8888)
    for (y in 0 until m.height) for (x in 0 until m.width) {
        bitmap.setPixel(x, y, if (m[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }
    return bitmap.asImageBitmap()
}

/**
 * The key sheet: the saved [source], hidden until asked, with copy. While it shows, the window is
 * kept out of screenshots and screen sharing.
 */
@Composable
fun KeySheet(source: String, onDismiss: () -> Unit) {
    val c = Fv.colors
    val context = LocalContext.current
    val window = (context as? Activity)?.window
    var shown by remember { mutableStateOf(false) }
    DisposableEffect(Unit) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        ClearFlagSecureOnDispose(window)
    }
    val copied = ru("Ссылка скопирована", "Link copied")
    Sheet(onDismiss) {
        Column(
            Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(stringResource(R.string.key_title), color = c.onSurface, style = Fv.type.title)
            Text(stringResource(R.string.key_explain), color = c.onSurfaceVariant, style = Fv.type.bodySmall)
            Text(
                if (shown) source else "\u2022".repeat(source.length.coerceAtMost(32)),
                color = c.onSurface, style = Fv.type.metric,
                modifier = Modifier.fillMaxWidth().background(c.surfaceContainerLowest, RoundedCornerShape(12.dp))
                    .padding(horizontal = 14.dp, vertical = 12.dp),
            )
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp, Alignment.End), Alignment.CenterVertically) {
                TextButton(onClick = { shown = !shown }) {
                    Text(stringResource(if (shown) R.string.key_hide else R.string.key_show))
                }
                Button(onClick = { context.copySensitive(source); context.toast(copied, false) }) {
                    Text(stringResource(R.string.key_copy))
                }
            }
        }
    }
}

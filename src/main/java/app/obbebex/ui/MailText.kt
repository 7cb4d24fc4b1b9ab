package app.obbebex.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.obbebex.R

// Draws the mail address as a caption inside a text button row.
@Composable private fun RowScope.MailText(mail: String, c: Palette) =
    Text(stringResource(R.string.account_reply_to, mail), color = c.onSurfaceVariant, style = Fv.type.caption)

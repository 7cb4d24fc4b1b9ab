/*
 * Routes Compose string and plural resource calls to Strings instead of Android resources.
 */
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import app.obbebex.desktop.Strings

@Composable
fun stringResource(id : Int) : String = Strings.string(id)
/**
 * Format arguments are spread into Strings.string unchanged.
 */
@Composable
fun stringResource(id : Int, vararg args : Any) : String = Strings.string(id, *args)

/**
 * count selects the plural form.
 */
@Composable
fun pluralStringResource(id : Int, count : Int) : String = Strings.plural(id, count)
/**
 * args then fill that form's placeholders.
 */
@Composable
fun pluralStringResource(id : Int, count : Int, vararg args : Any) : String = Strings.plural(id, count, *args)

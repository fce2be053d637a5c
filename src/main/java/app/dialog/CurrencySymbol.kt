/*
 * Maps a currency code to its symbol; every code except USD gets the ruble sign.
 */
package app.dialog

import androidx.compose.runtime.Composable

@Composable
fun currencySymbol(currencyCode: String): String {
    return when (currencyCode) {
        "RUB" -> "\u20bd"
        "USD" -> "\$"
        else -> "\u20bd"
    }
}

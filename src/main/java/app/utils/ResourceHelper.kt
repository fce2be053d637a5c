/*
 * Helpers for parsing colours, choosing plural word forms and reading numeric ids from URLs.
 */
package app.utils

import android.graphics.Color
import androidx.compose.ui.graphics.Color as ComposeColor

object ResourceHelper {

	fun parseColor(colorString: String): ComposeColor {
		return ComposeColor(Color.parseColor(colorString))
	}

	fun pluralForm(count: Int, nominativ: String, genetiv: String, plural: String): String {
		val remainder10 = count % 10
		val remainder100 = count % 100
		// For example, 21 gives nominativ, 23 gives genetiv, and 12 and 25 give plural.
		return if (remainder100 in 11..19) plural else {
			when (remainder10) {
				1 -> nominativ
				2, 3, 4 -> genetiv
				else -> plural
			}
		}
	}

	/**
	 * For example, ".../42.png" gives 42, while a non-numeric name throws NumberFormatException.
	 */
	fun parseIdFromUrl(url: String): Int = url.split('/').last().split('.').first().toInt()
}

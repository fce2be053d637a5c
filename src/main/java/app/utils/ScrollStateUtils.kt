/*
 * Reports whether a Compose scroll state sits at offset zero.
 */
package app.utils

import androidx.compose.foundation.ScrollState

fun ScrollState.isScrollAtStart(): Boolean {
	return value == 0
}

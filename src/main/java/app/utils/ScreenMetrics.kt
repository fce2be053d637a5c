/*
 * Scales the configuration's screen width in dp, dividing it by 1.3333.
 */
package app.utils

import android.content.res.Configuration

object ScreenMetrics {
	fun screenWidthUnits(configuration: Configuration): Double {
		return configuration.screenWidthDp / 1.3333
	}
}

/*
 * Checks runtime permissions and renders coordinates as "(lat, lon)" text.
 */
package app.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat

object LocationUtils {
	fun hasPermission(context: Context, permission: String): Boolean {
		// Background location is a separate permission only from Android 10 onward, so on older
		// versions it counts as granted.
		if (permission == Manifest.permission.ACCESS_BACKGROUND_LOCATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return true
		}
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
	}
	fun formatCoordinates(latitude: Double, longitude: Double): String {
		return "($latitude, $longitude)"
	}
	fun formatLocation(location: Location?): String {
		// A null location yields a fixed placeholder string.
		return location?.let { formatCoordinates(it.latitude, it.longitude) } ?: "Unknown location"
	}
}

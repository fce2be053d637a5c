/*
 * Measures the distance in metres between two coordinates using Location.distanceTo. It then picks
 * one of two caller-supplied labels using a 5000 metre threshold.
 */
package app.utils

import android.location.Location

object DistanceFormatter {
	private const val KM_THRESHOLD = 5000

	fun getKmThreshold(): Int = KM_THRESHOLD

	fun distanceMeters(
		latitudeFirst: Double,
		longitudeFirst: Double,
		latitudeSecond: Double,
		longitudeSecond: Double
	): Float {
		val first = Location("").apply {
			latitude = latitudeFirst
			longitude = longitudeFirst
		}
		val second = Location("").apply {
			latitude = latitudeSecond
			longitude = longitudeSecond
		}
		return first.distanceTo(second)
	}

	fun formatDistance(
		distanceMeters: Float,
		shortKmTranslation: String,
		shortMTranslation: String
	): String {
		// The comparison is strict, so exactly 5000 metres yields the metre label.
		return if (distanceMeters > KM_THRESHOLD) {
			shortKmTranslation
		} else {
			shortMTranslation
		}
	}
}

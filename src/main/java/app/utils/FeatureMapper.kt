package app.utils

import app.model.Poi
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

object FeatureMapper {
	fun toFeature(poi: Poi): Feature {
		val iconBase = poi.icon
		// Category ("fa-") icons have no visited variant registered, only a liked one.
		val iconWithPass = if (poi.audioEnabled && !iconBase.startsWith("fa")) "${iconBase}_pass" else iconBase
		val iconWithLike = if (poi.favorite) "${iconWithPass}_like" else iconWithPass

		val feature = Feature.fromGeometry(
			Point.fromLngLat(
				poi.coordinate.longitude,
				poi.coordinate.latitude
			)
		)
		// The map click handler reads this numeric "id" to select the place.
		feature.addNumberProperty("id", poi.poiId)
		feature.addStringProperty("icon", iconWithLike)
		feature.addBooleanProperty("requireCounter", poi.playing)
		feature.addNumberProperty("opacity", poi.radius)
		return feature
	}

	// "order" is 1-based position in the input list
	fun toFeatures(poiList: List<Poi>): List<Feature> {
		return poiList.mapIndexed { index, poi ->
			toFeature(poi).apply {
				addNumberProperty("order", index + 1)
			}
		}
	}
}

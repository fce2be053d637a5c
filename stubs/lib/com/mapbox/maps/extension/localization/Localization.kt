// Stand-in for com.mapbox.maps.extension.localization (com.mapbox.extension:maps-localization, not
// served on Maven Central): localizeLabels. The stand-in style has no base-map labels, so there is
// nothing to translate.
package com.mapbox.maps.extension.localization

import com.mapbox.maps.Style
import java.util.Locale

/** Sets the language of the base map's labels (none in the stand-in style). */
fun Style.localizeLabels(locale: Locale, layerIds: List<String>? = null) {
}

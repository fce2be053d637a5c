// Stand-in for com.mapbox.maps.extension.style.layers.properties.generated (Visibility, LineCap,
// LineJoin) of the Mapbox maps SDK (com.mapbox.maps:android, not served on Maven Central): the
// values the app uses.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class Visibility(val value: String) {
    VISIBLE("visible"),
    NONE("none")
}

enum class LineCap(val value: String) {
    ROUND("round")
}

enum class LineJoin(val value: String) {
    ROUND("round")
}

// Stand-in for com.mapbox.maps.plugin.LocationPuck and LocationPuck2D of the Mapbox maps SDK
// (com.mapbox.maps:android, not served on Maven Central): the images of the user's location marker,
// kept as given (the stand-in map draws nothing).
package com.mapbox.maps.plugin

import com.mapbox.maps.ImageHolder

sealed class LocationPuck

data class LocationPuck2D(
    val topImage: ImageHolder? = null,
    val bearingImage: ImageHolder? = null,
    val shadowImage: ImageHolder? = null,
    val scaleExpression: String? = null,
    val opacity: Float = 1f
) : LocationPuck()

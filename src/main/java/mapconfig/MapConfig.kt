package mapconfig

/**
 * Ids of the layers the map screens add to (or look up in) the Mapbox style.
 */
object MapLayers {
    const val points = "points"
    const val clusterCount = "cluster-count"
    const val selected = "selected"
    const val routes = "routes"
    const val audioZones = "audio-zones"
    const val speakers = "speakers"
    // The route map inserts its zone layers below the points layer, so markers stay on top.
    const val anchor = points
    // Layers of the Mapbox style itself
    const val buildings = "building"
    const val shadow = "building-extrusion"
}

/**
 * Ids of the GeoJSON sources the map screens add to the Mapbox style.
 */
object MapSources {
    const val points = "points"
    const val selected = "selected"
    const val routes = "routes"
    const val audioZones = "audio-zones"
    // The zone circles of the route map are drawn from the audio zones source.
    const val zonesCircles = audioZones
    const val speakers = "speakers"
}

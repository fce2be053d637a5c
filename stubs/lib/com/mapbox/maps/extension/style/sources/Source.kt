// Stand-in for com.mapbox.maps.extension.style.sources (Source, addSource, getSource) of the Mapbox
// maps SDK (com.mapbox.maps:android, not served on Maven Central): only the members the app calls.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.MapboxStyleException
import com.mapbox.maps.Style

/** A style data source. */
abstract class Source(val sourceId: String)

/** Adds [source] to the style; a taken id throws MapboxStyleException. */
fun Style.addSource(source: Source) {
    if (styleSourceExists(source.sourceId)) {
        throw MapboxStyleException("Add source failed: Source ${source.sourceId} already exists")
    }
    sources[source.sourceId] = source
}

fun Style.getSource(sourceId: String): Source? = sources[sourceId]

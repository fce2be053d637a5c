// Stand-in for com.mapbox.maps.OfflineManager and TilesetDescriptorOptions of the Mapbox maps SDK
// (com.mapbox.maps:android, not served on Maven Central): only the members the app calls. A
// descriptor keeps the style and zoom range that TileStore.loadTileRegion (stand-in) counts tiles
// for.
package com.mapbox.maps

import com.mapbox.common.TilesetDescriptor

class OfflineManager {
    fun createTilesetDescriptor(options: TilesetDescriptorOptions): TilesetDescriptor =
        TilesetDescriptor(options.styleURI, options.minZoom, options.maxZoom)
}

class TilesetDescriptorOptions private constructor(val styleURI: String, val minZoom: Byte, val maxZoom: Byte) {
    class Builder {
        private var styleURI = ""
        private var minZoom: Byte = 0
        private var maxZoom: Byte = 16

        fun styleURI(styleURI: String): Builder = apply { this.styleURI = styleURI }
        fun minZoom(minZoom: Byte): Builder = apply { this.minZoom = minZoom }
        fun maxZoom(maxZoom: Byte): Builder = apply { this.maxZoom = maxZoom }
        fun build(): TilesetDescriptorOptions = TilesetDescriptorOptions(styleURI, minZoom, maxZoom)
    }
}

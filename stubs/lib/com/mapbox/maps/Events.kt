// Stand-in for the map event types of the Mapbox maps SDK (com.mapbox.maps:android, not served on
// Maven Central): CameraChanged, MapIdle, MapLoaded, MapLoadingError, RenderFrameFinished,
// RenderFrameStarted, SourceAdded, SourceDataLoaded, SourceRemoved, StyleDataLoaded,
// StyleImageMissing, StyleImageRemoveUnused, StyleLoaded, EventTimeInterval, CanonicalTileID and the
// event enums: the fields the app reads. The stand-in map sends no events.
package com.mapbox.maps

import java.util.Date

class EventTimeInterval(val begin: Date, val end: Date)

class CanonicalTileID(val z: Byte, val x: Int, val y: Int)

enum class MapLoadingErrorType { STYLE, SPRITE, SOURCE, TILE, GLYPHS }

enum class RenderModeType { PARTIAL, FULL }

enum class SourceDataLoadedType { METADATA, TILE }

enum class StyleDataLoadedType { STYLE, SPRITE, SOURCES }

class CameraChanged(val cameraState: CameraState, val timestamp: Date)

class MapIdle(val timestamp: Date)

class MapLoaded(val timeInterval: EventTimeInterval)

class MapLoadingError(
    val type: MapLoadingErrorType,
    val message: String,
    val sourceId: String?,
    val tileId: CanonicalTileID?,
    val timestamp: Date
)

class RenderFrameFinished(
    val renderMode: RenderModeType,
    val needsRepaint: Boolean,
    val placementChanged: Boolean,
    val timeInterval: EventTimeInterval
)

class RenderFrameStarted(val timestamp: Date)

class SourceAdded(val sourceId: String, val timestamp: Date)

class SourceDataLoaded(
    val sourceId: String,
    val type: SourceDataLoadedType,
    val loaded: Boolean?,
    val tileId: CanonicalTileID?,
    val timeInterval: EventTimeInterval
)

class SourceRemoved(val sourceId: String, val timestamp: Date)

class StyleDataLoaded(val type: StyleDataLoadedType, val timeInterval: EventTimeInterval)

class StyleImageMissing(val imageId: String, val timestamp: Date)

class StyleImageRemoveUnused(val imageId: String, val timestamp: Date)

class StyleLoaded(val timeInterval: EventTimeInterval)

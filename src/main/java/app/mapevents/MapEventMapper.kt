/*
 * Converts Mapbox map observer events into the app's own event objects, with one extension
 * function per event type. Each result gets begin and end times from the event's time values. SDK
 * enum values are matched to app enum constants by name, and canonical tile ids are converted with
 * toTileId.
 */
package app.mapevents

import com.mapbox.maps.CameraChanged
import com.mapbox.maps.CanonicalTileID
import com.mapbox.maps.MapIdle
import com.mapbox.maps.MapLoaded
import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.RenderFrameFinished
import com.mapbox.maps.RenderFrameStarted
import com.mapbox.maps.SourceAdded
import com.mapbox.maps.SourceDataLoaded
import com.mapbox.maps.SourceRemoved
import com.mapbox.maps.StyleDataLoaded
import com.mapbox.maps.StyleImageMissing
import com.mapbox.maps.StyleImageRemoveUnused
import com.mapbox.maps.StyleLoaded

import app.mapevents.events.CameraChangedEvent
import app.mapevents.events.MapIdleEvent
import app.mapevents.events.MapLoadedEvent
import app.mapevents.events.MapLoadingErrorEvent
import app.mapevents.events.RenderFrameFinishedEvent
import app.mapevents.events.RenderFrameStartedEvent
import app.mapevents.events.SourceAddedEvent
import app.mapevents.events.SourceDataLoadedEvent
import app.mapevents.events.SourceRemovedEvent
import app.mapevents.events.StyleDataLoadedEvent
import app.mapevents.events.StyleImageMissingEvent
import app.mapevents.events.StyleImageRemoveUnusedEvent
import app.mapevents.events.StyleLoadedEvent

import app.mapevents.types.MapLoadingErrorType
import app.mapevents.types.RenderMode
import app.mapevents.types.SourceType
import app.mapevents.types.StyleDataType
import app.mapevents.types.TileId

/**
 * Maps Mapbox SDK event types to the app's own map event classes.
 */

// Camera events
fun CameraChanged.toCameraChangedEvent() = CameraChangedEvent(
    begin = timestamp.time,
    end = timestamp.time
)

/**
 * As with every event that has a single timestamp, begin and end come from the same value, so the
 * event spans zero time.
 */
fun MapIdle.toMapIdleEvent() = MapIdleEvent(
    begin = timestamp.time,
    end = timestamp.time
)

/**
 * Loaded events carry a time interval, so begin and end can differ. For example, a load that
 * starts at 1000 and ends at 1250 gives a span of 250.
 */
fun MapLoaded.toMapLoadedEvent() = MapLoadedEvent(
    begin = timeInterval.begin.time,
    end = timeInterval.end.time
)

/**
 * valueOf(type.name) needs MapLoadingErrorType to declare a constant spelled exactly like the SDK
 * value; otherwise it throws IllegalArgumentException. A null tileId stays null.
 */
fun MapLoadingError.toMapLoadingErrorEvent() = MapLoadingErrorEvent(
    begin = timestamp.time,
    end = timestamp.time,
    type = MapLoadingErrorType.valueOf(type.name),
    message = message,
    sourceId = sourceId,
    tileId = tileId?.toTileId()
)

/**
 * Only the render mode goes through a name lookup; needsRepaint and placementChanged are copied as
 * they are.
 */
fun RenderFrameFinished.toRenderFrameFinishedEvent() = RenderFrameFinishedEvent(
    begin = timeInterval.begin.time,
    end = timeInterval.end.time,
    renderMode = RenderMode.valueOf(renderMode.name),
    needsRepaint = needsRepaint,
    placementChanged = placementChanged
)

fun RenderFrameStarted.toRenderFrameStartedEvent() = RenderFrameStartedEvent(
    begin = timestamp.time,
    end = timestamp.time
)

fun SourceAdded.toSourceAddedEvent() = SourceAddedEvent(
    begin = timestamp.time,
    end = timestamp.time,
    sourceId = sourceId
)

/**
 * Both conversions apply here: an unknown source type name throws, and a missing tile id gives
 * null.
 */
fun SourceDataLoaded.toSourceDataLoadedEvent() = SourceDataLoadedEvent(
    begin = timeInterval.begin.time,
    end = timeInterval.end.time,
    sourceId = sourceId,
    type = SourceType.valueOf(type.name),
    loaded = loaded,
    tileId = tileId?.toTileId()
)

fun SourceRemoved.toSourceRemovedEvent() = SourceRemovedEvent(
    begin = timestamp.time,
    end = timestamp.time,
    sourceId = sourceId
)

/**
 * StyleDataType must have the same constant names as the SDK's style data types, or this throws.
 */
fun StyleDataLoaded.toStyleDataLoadedEvent() = StyleDataLoadedEvent(
    begin = timeInterval.begin.time,
    end = timeInterval.end.time,
    type = StyleDataType.valueOf(type.name)
)

fun StyleImageMissing.toStyleImageMissingEvent() = StyleImageMissingEvent(
    begin = timestamp.time,
    end = timestamp.time,
    imageId = imageId
)

/**
 * Has the same shape as the missing-image mapping: only the image id is carried alongside the
 * timestamp.
 */
fun StyleImageRemoveUnused.toStyleImageRemoveUnusedEvent() = StyleImageRemoveUnusedEvent(
    begin = timestamp.time,
    end = timestamp.time,
    imageId = imageId
)

/**
 * Like MapLoaded, this keeps the interval's separate begin and end.
 */
fun StyleLoaded.toStyleLoadedEvent() = StyleLoadedEvent(
    begin = timeInterval.begin.time,
    end = timeInterval.end.time
)

// Helper function to convert CanonicalTileID to TileId
fun CanonicalTileID.toTileId() = TileId(
    z = this.z,
    x = this.x,
    y = this.y
)

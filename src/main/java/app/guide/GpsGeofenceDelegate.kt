/*
 * Turns GPS fixes into enter and exit events for the audio zones of the current route, then starts
 * or stops playback. loadPlaces picks the route's places, and onLocation then tests each place
 * against every fix. A new in-or-out state is only committed after two readings in a row agree on
 * it. The committed state per place and the pending readings live in two maps. clearStates empties
 * both maps, so every place counts as Exited again.
 */
package app.guide

import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import android.location.Location
import android.util.Log
import app.download.GuideRepository
import app.download.PrefsRepository
import app.utils.DistanceFormatter
import com.quavimex.cleverguide.common.entity.Place
import app.model.PlaceState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GpsGeofenceDelegate(
    private val backgroundServiceContext: BackgroundServiceContext,
    private val guideRepository: GuideRepository,
    private val backgroundManager: BackgroundManager,
    private val analyticsService: AnalyticsService,
    private val visitHistoryService: RouteSelection,
    private val preferenceRepository: PrefsRepository
) {

    val tag = "GpsGeofenceDelegate"
    /**
     * Per place id, the run of recent readings that agree with each other and differ from the
     * committed state; once the state is committed, readings that match it leave the run
     * untouched.
     */
    private val placeStateHistory = mutableMapOf<Int, MutableList<PlaceState>>()
    /**
     * Committed state per place id; a place with no entry is treated as Exited.
     */
    private val placeStates = mutableMapOf<Int, PlaceState>()
    private var places: List<Place> = emptyList()

    fun clearStates() {
        placeStates.clear()
        placeStateHistory.clear()
    }

    private fun getStateOfPlace(placeId: Int): PlaceState {
        return placeStates.getOrElse(placeId) { PlaceState.Exited }
    }

    private fun isInsideGeofence(place: Place, location: Location): Boolean {
        val distance = DistanceFormatter.distanceMeters(
            place.audioLatitude,
            place.audioLongitude,
            location.latitude,
            location.longitude
        )

        // Accuracy widens the distance, so the whole uncertainty circle must fit in the zone: 40 m
        // away with 15 m accuracy gives 55, inside a 60 m radius; with 25 m accuracy it gives 65,
        // which is outside.
        val currentRadius = distance + location.accuracy

        val maxRadius = place.audioRadius

        return currentRadius <= maxRadius
    }

    private suspend fun handleState(state: PlaceState, place: Place) {
        when (state) {
            PlaceState.Entered -> {
                // A place without an audio id stops here, after onLocation has already committed
                // Entered, so nothing is played or recorded.
                val audioId = place.audioFileId ?: return
                Log.e(tag, "Enter and play is calling")

                analyticsService.track("entered place and start playing", mapOf("audio_id" to audioId, "place_name" to (place.name ?: "")))

                // Record this place as visited
                visitHistoryService.recordVisit(place.id)

                preferenceRepository.refreshFlags()
                backgroundManager.playNow(audioId)
            }
            else -> {
                Log.e(tag, "Left audio zone is calling")
                // Every state other than Entered stops playback, whichever place caused it.
                backgroundManager.stopPlayback()
            }
        }
    }

    private fun setPlaceState(placeId: Int, state: PlaceState) {
        placeStates[placeId] = state
    }

    fun loadPlaces() {
        val guide = guideRepository.getGuide()
        val tourState = backgroundServiceContext.tourState()
        // Needs a non-null tour state whose routeId matches a guide route; otherwise `!!` or
        // `first` throws here.
        val route = guide.routes.first { it.id == tourState!!.routeId }
        places = guide.places.filter { route.places.contains(it.id) }
    }

    fun onLocation(location: Location?) {
        // Fixes that arrive while the background context is inactive are dropped without changing
        // any state.
        if (!backgroundServiceContext.isActive()) {
            return
        }

        try {
            location ?: return

            places.forEach { place ->
                val isInsideGeo = isInsideGeofence(place, location)
                val newState = if (isInsideGeo) PlaceState.Entered else PlaceState.Exited
                val placeId = place.id

                val stateHistory = placeStateHistory.getOrPut(placeId) { mutableListOf() }
                // Trace from Exited: an Entered reading gives [Entered], size 1; a second Entered
                // gives size 2 and commits; an Exited reading in between clears the run first.
                if (stateHistory.any{it != newState}) {
                    stateHistory.clear()
                }

                val currentPlaceState = getStateOfPlace(placeId)
                if (newState != currentPlaceState) {
                    stateHistory.add(newState)
                    Log.d(tag, "New state($newState) added to palce($placeId). ")
                }

                // Needing two agreeing readings keeps a single jittery fix from toggling playback.
                if (newState != currentPlaceState && stateHistory.size > 1) {
                    setPlaceState(placeId, newState)

                    // handleState suspends, so it runs in its own coroutine and onLocation returns
                    // without waiting for it.
                    GlobalScope.launch {
                        Log.d(tag, "Status changed. State($newState) added to place($placeId). ")
                        handleState(newState, place)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops the loop, so later places miss this fix; only a fixed message is
            // logged, not the exception.
            Log.e(tag, "Exception")
        }
    }
}

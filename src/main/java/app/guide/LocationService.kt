/*
 * Wraps the location repository for one-shot fixes and for a stream bound to a lifecycle, which
 * feeds each fix into the geofence delegate. startListening loads the route's places and then
 * starts collecting. stopListening cancels collection and resets all place states.
 */
package app.guide

import android.content.Context
import android.location.Location
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import app.utils.LocationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

private const val TAG = "LocationService"

class LocationService(
    private val context: Context,
    val gpsGeofenceDelegate: GpsGeofenceDelegate,
    private val locationRepository: LocationRepository
) {

    private var collectJob: Job? = null

    suspend fun fetchLastLocation(): Location? {
        return locationRepository.getLastLocation()
    }

    suspend fun fetchLocationOnce(): Location? {
        return locationRepository.refreshLocation()
    }

    private fun collectLocations(
        lifecycle: Lifecycle,
        lifecycleScope: CoroutineScope,
        onLocationReceived: (Location) -> Unit
    ) {
        // Collection runs while the lifecycle is at least CREATED and restarts when it returns
        // there; the job is kept so it can be cancelled.
        collectJob = locationRepository.locationUpdates()
            .flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
            .onEach { location ->
                Log.d(TAG, "LogServiceLocation: ${LocationUtils.formatLocation(location)}")
                gpsGeofenceDelegate.onLocation(location)
            }
            .launchIn(lifecycleScope)
    }

    private fun cancelCollection() {
        Log.d(TAG, "Stop listening")
        collectJob?.cancel()
    }

    fun startListening(
        lifecycle: Lifecycle,
        lifecycleScope: CoroutineScope
    ) {
        Log.d(TAG, "Start listening")

        // This must come before collecting, because onLocation only checks the places loaded here.
        gpsGeofenceDelegate.loadPlaces()
        collectLocations(lifecycle, lifecycleScope) { location ->
            Log.d(TAG, "New location received")
            gpsGeofenceDelegate.onLocation(location)
        }
    }

    fun stopListening() {
        cancelCollection()
        // With the states cleared, the next start sees every place as Exited.
        gpsGeofenceDelegate.clearStates()
    }
}

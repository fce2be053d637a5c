package app.guide

import android.location.Location
import kotlinx.coroutines.flow.Flow

class LocationRepository(
    private val sharedLocationManager: SharedLocationManager
) {

    /**
     * Each method forwards to SharedLocationManager and returns its nullable results unchanged.
     */
    private val locationFlow = sharedLocationManager.getLocationFlow()

    suspend fun getLastLocation() : Location? = sharedLocationManager.getLastLocation()

    // Updates running, or the permission already granted: there is nothing to ask the user
    fun isRunning(): Boolean = sharedLocationManager.requesting.value || sharedLocationManager.hasPermissions()

    fun locationUpdates(): Flow<Location> = sharedLocationManager.getLocationFlow()

    suspend fun refreshLocation(): Location? = sharedLocationManager.refreshLocation()
}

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

    fun isRunning(): Boolean = sharedLocationManager.requesting.value

    fun locationUpdates(): Flow<Location> = sharedLocationManager.getLocationFlow()

    suspend fun refreshLocation(): Location? = sharedLocationManager.getLastLocation()
}

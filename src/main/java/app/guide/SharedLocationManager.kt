/*
 * Shares one fused location subscription among all collectors of getLocationFlow. The callbackFlow
 * registers for one-second high-accuracy updates when the first collector arrives. Through shareIn
 * with WhileSubscribed, it unregisters when the last collector leaves, and isRequesting tracks
 * that span for the requesting StateFlow. getLastLocation and refreshLocation are one-shot reads
 * that bypass the shared stream.
 */
package app.guide

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import app.utils.LocationUtils
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.tasks.await
import java.util.concurrent.TimeUnit

class SharedLocationManager(
    private val context: Context,
    externalScope: CoroutineScope
){
    /**
     * True from registration until awaitClose removes the callback.
     */
    private val isRequesting = MutableStateFlow(false)

    private val fusedClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * All three intervals are one second, so each fix is delivered without waiting to batch
     * several.
     */
    private val locationRequest = LocationRequest.create().apply {
        interval = TimeUnit.SECONDS.toMillis(1)
        fastestInterval = TimeUnit.SECONDS.toMillis(1)
        maxWaitTime = TimeUnit.SECONDS.toMillis(1)
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private val locationFlow: SharedFlow<Location> = callbackFlow {
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                Log.d("SharedLocationManager", "New location: ${LocationUtils.formatLocation(result.lastLocation)}")
                // trySend does not suspend inside the callback; a fix that cannot be buffered is
                // dropped.
                trySend(result.lastLocation)
            }
        }

        // Without both permissions the flow completes before registering, so collectors get no
        // fixes and requesting stays false.
        if (!hasPermissions()) {
            close()
            return@callbackFlow
        }
        Log.d("SharedLocationManager", "Starting location updates")
        isRequesting.value = true
        // Updates arrive on the main looper; a failed registration closes the flow with that
        // error.
        fusedClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
            .addOnFailureListener { e ->
                close(e)
            }

        // Runs when collection stops. With replay 0, fixes that arrive while nobody collects are
        // never replayed.
        awaitClose {
            Log.d("SharedLocationManager", "Stopping location updates")
            isRequesting.value = false
            fusedClient.removeLocationUpdates(callback)
        }
    }.shareIn(externalScope, SharingStarted.WhileSubscribed(), replay = 0)

    val requesting: StateFlow<Boolean>
        get() = isRequesting

    fun hasPermissions(): Boolean {
        // Both the fine and the coarse permission must be granted.
        return LocationUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                LocationUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    suspend fun checkLocationAvailable(): Boolean{
        return false
    }

    suspend fun getLastLocation(): Location? {
        // Null when the provider has no cached fix.
        return fusedClient.lastLocation?.await()
    }

    /** A current fix: a recent cached one, else a fresh one; null when none comes in time. */
    suspend fun refreshLocation(): Location? =
        fusedClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null).await()

    fun getLocationFlow(): Flow<Location> = locationFlow

}

/*
 * Ends the map's Compose effect: it unregisters the lifecycle observer so the MapView gets no
 * further events, then stops the map and logs.
 */
package app.map

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.mapbox.maps.MapView

class MapViewDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val mapView: MapView
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        mapView.onStop()
        Log.d("Mapbox", "OnDispose")
    }
}

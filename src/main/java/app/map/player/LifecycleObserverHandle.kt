/*
 * Ties a registered lifecycle observer to its owner, so disposing saves the camera and unregisters
 * the observer.
 */
package app.map.player

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverHandle(
    private val viewModel: MapScreenViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) {
    fun dispose() {
        // Saves the camera even if no map view exists.
        viewModel.saveCameraState()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/*
 * Runs when the places screen's DisposableEffect leaves. It calls saveScrollState first, then
 * removes the lifecycle observer so the observer stops receiving events.
 */
package app.guide2

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val viewModel: RoutePlacesViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        viewModel.saveScrollState()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/*
 * Base view model for one route: reads the route id from saved state and finds that route in the
 * guide. If the route is not downloaded yet, it watches download events until this id appears. It
 * then calls onRouteDownloaded once and stops watching.
 */
package app.search

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.guide.AppContext
import app.download.GuideRepository
import app.background.DownloadContext
import com.quavimex.cleverguide.common.entity.Route
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

abstract class RouteViewModel(
    val downloadBackgroundServiceContext: DownloadContext,
    val savedStateHandle: SavedStateHandle,
    val guideRepository: GuideRepository,
    val appContext: AppContext,
) : ViewModel() {

    /**
     * A missing "routeId" falls back to 0.
     */
    val routeId: Int = savedStateHandle.get<Int>("routeId") ?: 0
    /**
     * first throws if no route has this id, so the view model cannot be built.
     */
    val route: Route = guideRepository.getGuide().routes.first { it.id == routeId }

    /**
     * Runs after routeId and route are set, because initializers run in declaration order.
     */
    init {
        observeDownloadState()
    }

    private fun observeDownloadState() {
        if (appContext.isRouteDownloaded(routeId)) {
            return
        }
        viewModelScope.launch {
            // this is the launched coroutine's scope, so the collector's cancel ends only this
            // collection.
            downloadBackgroundServiceContext.routeIds.collect(RouteIdCollector(routeId, this))
        }
    }

    /** Notifies once this route has been downloaded, then stops collecting. */
    private inner class RouteIdCollector(
        private val routeId: Int,
        private val scope: CoroutineScope,
    ) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            if (routeId == value) {
                onRouteDownloaded()
                // Ends collection; without it, a later event for the same id would call
                // onRouteDownloaded again.
                scope.cancel()
            }
        }
    }

    abstract fun onRouteDownloaded()
}

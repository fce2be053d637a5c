package app.search

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.download.GuideRepository
import app.download.PrefsRepository
import app.guide.AnalyticsService
import app.guide.Filter
import app.guide.LocalizedResources
import app.guide.NavigationController
import app.guide.PreferencesViewModel
import app.guide.ShowOnMapContext
import kotlinx.coroutines.launch
import map.ShowOnMapViewModel

/**
 * The route screen (RouteDetails/{routeId}): its tabs and title, back with a warning while the
 * tour of this route runs (leaving stops it), and the places action, which reverses the order of
 * the route's places.
 */
class RouteScreenViewModel(
    showOnMapContext: ShowOnMapContext,
    guideRepository: GuideRepository,
    navigator: NavigationController,
    private val appContext: PreferencesViewModel,
    private val backgroundServiceContext: BackgroundServiceContext,
    private val backgroundManager: BackgroundManager,
    preferenceRepository: PrefsRepository,
    private val analyticsService: AnalyticsService,
    resourcesProvider: LocalizedResources,
    savedStateHandle: SavedStateHandle,
) : ShowOnMapViewModel(showOnMapContext, navigator, analyticsService, appContext, resourcesProvider, savedStateHandle) {
    // A getter, since TabViewModel reads it while it is being constructed
    override val statePrefix: String get() = "ROUTE"

    val routeId: Int = savedStateHandle.get<Int>("routeId") ?: 0
    private val guide = guideRepository.getGuide()
    private val route = guide.routes.first { it.id == routeId }

    /** Non-null while another screen asked to show a place on the map; the screen then opens the map tab. */
    val showOnMapTabId: Int? get() = contextTabId

    private val mutableState = mutableStateOf(
        RouteState(
            showStartedRouteWarning = false,
            title = route.name,
            showOnMapPlaceId = showOnMapContext.placeId,
            showReverseOrderExplanation = false,
            // The route map filter (show the other places) matters only when some place is off the route
            showFilterIcon = guide.places.any { it.id !in route.places },
        )
    )
    val state: State<RouteState> get() = mutableState

    init {
        viewModelScope.launch {
            navigator.actionFlow.collect { action ->
                if (action == Filter.PendingFilter) reverseOrder()
            }
        }
    }

    private fun reverseOrder() {
        appContext.reversedOrder.value = !appContext.reversedOrder.value
        if (appContext.reversedOrder.value) {
            mutableState.value = mutableState.value.copy(showReverseOrderExplanation = true)
        }
    }

    fun onBackClicked() {
        if (backgroundServiceContext.tourState()?.routeId == routeId) {
            mutableState.value = mutableState.value.copy(showStartedRouteWarning = true)
        } else {
            navigator.navigateBack()
        }
    }

    fun onDismissStartedRouteWarning() {
        mutableState.value = mutableState.value.copy(showStartedRouteWarning = false)
    }

    /** Stops the running tour, then leaves the route. */
    fun onConfirmStartedRouteWarning() {
        viewModelScope.launch {
            backgroundManager.release()
            analyticsService.reportEvent("Tour stopped", mapOf("route_id" to routeId))
            navigator.navigateBack()
        }
    }

    fun onConfirmReverseOrderExplanation() {
        mutableState.value = mutableState.value.copy(showReverseOrderExplanation = false)
    }
}

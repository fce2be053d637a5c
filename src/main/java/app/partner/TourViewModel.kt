/*
 * Backs a partner tour screen. Its init block builds one mutable state object from the route
 * (images, description, download flag and whether the background service is active), and exposes
 * it read-only as uiStateFlow. Coroutines in viewModelScope keep that state current from the
 * background service's state, the paged partner products and the price currency. startTour checks
 * permission, ad, GPS, power-save and location steps in turn before it starts the background tour,
 * and stops a running tour instead when the service is already active.
 */
package app.partner

import android.util.Log
import androidx.compose.foundation.ScrollState
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.background.DownloadContext
import app.states.TourBackgroundServiceState
import com.quavimex.cleverguide.common.base.Resource
import app.download.GuideRepository
import app.guide.AdManager
import app.guide.AnalyticsService
import app.guide.DeviceInfo
import app.guide.FileStorage
import app.guide.ItemRepository
import app.guide.LocalizedResources
import app.guide.LocationPermissionManager
import app.guide.LocationRepository
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.NetworkChecker
import app.guide.PopupController
import app.guide.PreferencesViewModel
import app.guide.ShowOnMapContext
import app.guide.RouteSelection
import app.guide.VoiceCatalog
import app.model2.PagingResults
import app.model2.PartnerProduct
import app.helpers.ItemLoader
import app.search.RouteViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class TourViewModel(
    savedStateHandle: SavedStateHandle,
    guideRepository: GuideRepository,
    fileService: FileStorage,
    private val resourcesProvider: LocalizedResources,
    private val connectivityService: NetworkChecker,
    private val adManager: AdManager,
    private val backgroundManager: BackgroundManager,
    val backgroundServiceContext: BackgroundServiceContext,
    private val showOnMapContext: ShowOnMapContext,
    private val popupService: PopupController,
    downloadBackgroundServiceContext: DownloadContext,
    appContext: PreferencesViewModel,
    private val voiceService: VoiceCatalog,
    private val permissionsManager: LocationPermissionManager,
    private val locationRepository: LocationRepository,
    private val deviceService: DeviceInfo,
    private val analyticsService: AnalyticsService,
    private val visitHistoryService: RouteSelection,
    private val partnerService: ItemRepository,
    private val navigator: NavigationController,
    private val priceCurrencyService: ItemLoader,
) :
    RouteViewModel(
        downloadBackgroundServiceContext,
        savedStateHandle,
        guideRepository,
        appContext
    ) {

    /**
     * The mutable implementation stays private. uiStateFlow is assigned the same instance, so
     * readers see every write made through uiState.
     */
    private val uiState: PartnerUiStateImpl
    val uiStateFlow: PartnerUiState

    val scrollState = ScrollState(0)

    init {
        val imageUrls = route.images.map { fileService.getImagePath(it) }
        // When the route has no short description (null or empty), the text is read from file
        // storage. The !! below relies on this check.
        val description = if (route.shortDescription.isNullOrEmpty()) {
            fileService.readSecondaryPayload(routeId)
        } else {
            route.shortDescription!!
        }
        val isRouteDownloaded = appContext.isRouteDownloaded(routeId)
        uiState = PartnerUiStateImpl(
            imageUrls,
            route.audioFileId,
            description,
            backgroundServiceContext.isActive(),
            isRouteDownloaded,
            routeId
        )
        uiStateFlow = uiState
        // These calls come after uiState is assigned because each of the coroutines they start
        // writes to it.
        observeSettings()
        viewModelScope.launch {
            // Loads the first page with the default skip of 1.
            populateGaldaLin()
        }
        loadCurrency()
    }

    /**
     * Only the paging spinner is cleared here. A null error is logged as an empty string.
     */
    private fun showRequestError(error: String?) {
        uiState.setProductsPaging(uiState.productsPaging.copy(isLoading = false))
        Log.d("RequestError_Reviews", error ?: "")
    }

    /**
     * The first load, with no products yet, shows the dialog. Later page loads show the paging
     * spinner instead.
     */
    private fun updateLoadingState() {
        if (uiState.products.isEmpty()) {
            uiState.setDialogVisible(true)
        }
        if (uiState.products.isNotEmpty()) {
            uiState.setProductsPaging(uiState.productsPaging.copy(isLoading = true))
        }
    }

    /**
     * Appends the page to the products already loaded, bumps skip by one, and marks the end when a
     * page comes back empty or 150 products are held. With 10 per page, that cap is reached after
     * 15 full pages.
     */
    private fun applyProductsPage(page: PagingResults<PartnerProduct>) {
        uiState.setProducts(uiState.products + page.items)
        if (page.totalCount != uiState.totalCount) {
            uiState.setTotalCount(
                page.totalCount
            )
        }
        uiState.setDialogVisible(false)
        val total = uiState.products.size
        uiState.setProductsPaging(
            uiState.productsPaging.copy(
                isLoading = false,
                skip = uiState.productsPaging.skip + 1,
                page.items.isEmpty() || total >= 150
            ),
        )
    }

    /**
     * skip counts pages, not items: each applied page adds 1 to it, and each request asks for 10.
     */
    private suspend fun populateGaldaLin(skip: Int = 1) {
        Log.d("InfoViewModel", "populateGaldaLin skip: $skip")
        val itemsFlow =
            partnerService.fetchProductsByRoute(routeId, skip, 10)
        // distinctUntilChanged drops a repeated equal emission, so the same page is not appended
        // twice.
        val pagingFlow = itemsFlow.distinctUntilChanged()
        pagingFlow.collectLatest { result ->
            when (result) {
                is Resource.Success -> result.data?.let { applyProductsPage(it) }
                is Resource.Failure -> showRequestError(result.message)
                is Resource.Loading -> updateLoadingState()
            }
        }
    }

    private fun loadCurrency() {
        viewModelScope.launch {
            priceCurrencyService.load()
            // priceCurrency holds the currency code, read only after refresh has finished.
            uiState.setPriceCurrency(priceCurrencyService.currencyCode)
        }
    }

    private fun applyVisibility(it: Boolean) {
        uiState.setPermissionDialogVisible(it)
    }

    /**
     * Returns true only when every check passes and the tour is started. If the service is already
     * active, it releases the tour, reports the stop and returns false, so the same call toggles
     * the tour.
     */
    suspend fun startTour(
    ): Boolean {
        if (!backgroundServiceContext.isActive()) {
            visitHistoryService.recordVisit(routeId)
            // The callback shows or hides the permission dialog while the request is pending.
            val permissionGranted = permissionsManager.requestLocation {
                applyVisibility(it)
            }
            if (!permissionGranted) {
                return false
            }
            // Without a connection the ad step is skipped entirely
            if (connectivityService.hasInternetConnection()) {
                val isAdShown = adManager.showRouteStartRewardVideo(viewModelScope)
                Log.d("AdManager", "hide executed")
                // When online and no ad was shown, rewardAdRequired is set and the start is
                // aborted. When offline, the ad step is skipped.
                if (!isAdShown) {
                    showLoading()
                    return false
                }
            }
        } else {
            backgroundManager.release()
            val eventMap = mapOf("route_id" to routeId)
            analyticsService.reportEvent("Tour stopped", eventMap)
            return false
        }

        // This flag is kept on appContext, so the first-start event is reported only once per flag
        // state.
        if (!appContext.isTourStarted) {
            appContext.isTourStarted = true
            analyticsService.reportEvent(
                "Tour started for the first time", mapOf(
                    "route_id" to routeId,
                    "route_name" to (route.name as Any)
                )
            )
        }
        var greenLightOn = true
        var gpsEnabled = deviceService.isGpsEnabled()
        // If GPS is off, declining the popup stops the start. Confirming it hands the decision to
        // the result of the location settings request.
        if (deviceService.isGpsEnabled().not()) {
            val isConfirmed = popupService.showSubscriptionPopup()
            delay(150)
            if (isConfirmed) {
                greenLightOn = deviceService.requestLocationSettings()
            } else greenLightOn = false
        }

        val isPowerSaveMode = deviceService.isPowerSaveMode()
        // Asked only while still allowed. Declining leaves greenLightOn true, so power-save mode
        // alone does not block the start.
        if (isPowerSaveMode && greenLightOn) {
            val isConfirmed = popupService.showDeleteConfirm()
            if (isConfirmed) {
                greenLightOn = deviceService.requestBatterySaverSettings()
            }
        }

        // No last known location counts as outdated
        val isOutdated = locationRepository.getLastLocation() == null
        // Declining this popup blocks the start. Confirming it continues.
        if (isOutdated && greenLightOn) {
            val isConfirmed = popupService.showUpdatePopup()
            if (isConfirmed) {
                greenLightOn = true
            } else greenLightOn = false
        }

        return if (greenLightOn) {
            // A route without places cannot start. first throws NoSuchElementException if the
            // guide has no place whose id matches the route's first place id.
            if (route.places.isNotEmpty()) {
                val place =
                    guideRepository.getGuide().places.first { it.id == route.places.first() }
                showOnMapContext.selectPlace(place.id)
                backgroundManager.init(routeId)
                analyticsService.reportEvent("Tour started", mapOf("route_id" to routeId))
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun onRouteDownloaded() {
        uiState.setRouteDownloaded(true)
    }

    fun hideLoading() {
        uiState.setRewardAdRequired(false)
    }

    fun openRoute(route: PartnerProduct) {
        val fullRoute =
            NavTarget.RoutePaidDetailsTarget.label + "/${route.id}"
        navigator.navigateTo(fullRoute)
    }

    fun showLoading() {
        uiState.setRewardAdRequired(true)
    }

    private fun observeSettings() {
        viewModelScope.launch {
            backgroundServiceContext.state.collect {
                // null means no tour and TourState means a running one. Any other state leaves
                // isTourRunning untouched.
                if (it == null || it is TourBackgroundServiceState) {
                    val isRunning = it != null
                    // Writes only on a change, so repeated equal states cause no state update.
                    if (isRunning != uiStateFlow.isTourRunning) uiState.setTourRunning(isRunning)
                }
            }
        }
    }

    /**
     * Always hides the permission dialog. A false value also cancels the pending permission
     * request.
     */
    fun setTourVisible(it: Boolean) {
        uiState.setPermissionDialogVisible(false)
        if (!it) permissionsManager.cancelPending()
    }

    /**
     * Loads the next page, using the stored skip, only after a first page has arrived and while
     * the end has not been reached. Before the first page arrives, it does nothing.
     */
    suspend fun refreshTours() {
        if (uiState.products.isEmpty()) return
        if (uiState.productsPaging.endReached) return
        populateGaldaLin(uiState.productsPaging.skip)
    }

    companion object
}

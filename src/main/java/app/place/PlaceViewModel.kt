/*
 * Builds and holds the detail screen state for one place, using arguments from the saved
 * navigation state. At construction it resolves the place, its position in the route, image paths,
 * description and like flag, then starts two coroutines: one fills the first five partner products
 * and their total count, the other loads the price currency. Later, loadMore pages in further
 * products through loadProductsPage, whose Loading, Success and Failure results drive
 * updateEmptyState, appendProducts and showError on the shared pagination state. User actions
 * report analytics events and update the like store, open directions, show the place on the map or
 * navigate to a paid route.
 */
package app.place

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavimex.cleverguide.common.base.Resource
import app.guide.AnalyticsService
import app.guide.DirectionsLauncher
import app.guide.FileStorage
import app.guide.ItemRepository
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.PlaceIdStore
import app.guide.PlaceLookup
import app.guide.PreferencesViewModel
import app.guide.RouteCatalog
import app.guide.ShowOnMapContext
import app.helpers.ItemLoader
import app.model2.PagingResults
import app.model2.PartnerProduct
import app.utils.LocaleUpdater
import com.quavimex.cleverguide.common.entity.Place
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch

class PlaceViewModel(
    savedStateHandle: SavedStateHandle,
    fileService: FileStorage,
    private val showOnMapContext: ShowOnMapContext,
    routeManager: RouteCatalog,
    placeManager: PlaceLookup,
    private val mapsService: DirectionsLauncher,
    private val appContext: PreferencesViewModel,
    private val analyticsService: AnalyticsService,
    private val partnerService: ItemRepository,
    private val navigator: NavigationController,
    private val likeService: PlaceIdStore,
    private val priceCurrencyService: ItemLoader
) : ViewModel() {
    /**
     * A missing argument gives 0, and that id is still used for the place lookup, the like store
     * and the product queries.
     */
    private val placeId = savedStateHandle.get<Int>("placeId") ?: 0
    private val place: Place
    private val uiState: ProductDetailState

    init {
        val strRouteId = savedStateHandle.get<String>("routeId")
        // The route id arrives as a String, so non-numeric text makes toInt throw, while an absent
        // value gives 0.
        val routeId = strRouteId?.toInt() ?: 0
        val route = routeManager.findRouteById(routeId)
        val routes = routeManager.getRoutesForPoi(placeId)

        place = placeManager.requirePlaceById(placeId)
        // The route is null when no route matches the id, so null is passed as the route id.
        val placeInRouteOrder = placeManager.getPlaceNumberInRoute(place.id, route?.id)
        val images = place.images?.map { fileService.getImagePath(it) } ?: emptyList()
        // A null or empty short description falls back to the payload stored for this place id.
        val description = place.shortDescription?.takeIf { it.isNotEmpty() }
            ?: fileService.readPrimaryPayload(placeId)

        Log.d("PlaceViewModel", "Place ${place.audioFileId}")
        // The like flag starts as true only if the stored id list already contains this place.
        uiState = ProductDetailState(
            imagePaths = images,
            name = place.name,
            placeNumber = placeInRouteOrder,
            audioFileId = place.audioFileId,
            description = description,
            routes = routes,
            like = mutableStateOf(likeService.getIds().contains(placeId))
        )
        // The !! throws if activityState has no value yet.
        LocaleUpdater.setLocale(appContext.activityState.value!!, appContext.contentLanguage)

        viewModelScope.launch {
            Log.d("PlaceViewModel", "Start getting getGaldaLinForPlace")
            // This first request asks for page 1 with five items. Loading results are ignored
            // here, so no loading indicator is set for this batch.
            partnerService.fetchProductsByPlace(
                placeId = placeId,
                page = 1,
                count = 5,
            ).conflate().collectLatest { result ->
                when (result) {
                    is Resource.Loading -> Unit
                    is Resource.Success -> {
                        val productsResult = result.data
                        Log.d(
                            "PlaceViewModel",
                            "getGaldaLinForPlace success: ${productsResult?.items?.size}"
                        )
                        // A success with null data leaves an empty list and a count of 0.
                        uiState.galdaLin.value = productsResult?.items ?: emptyList()
                        uiState.galdaLinCount.value = productsResult?.totalCount ?: 0
                    }

                    is Resource.Failure -> {
                        Log.d("PlaceViewModel", result.message ?: "")
                    }
                }
            }
        }

        // Runs in its own coroutine, so the currency does not wait for the product flow to finish.
        viewModelScope.launch {
            priceCurrencyService.load()
            uiState.priceCurrency.value = priceCurrencyService.getPriceCurrency()
        }

    }

    fun getPlace(): Place {
        return place
    }

    fun getUiState(): ProductDetailState {
        return uiState
    }

    fun onLikeClicked() {
        analyticsService.reportEvent("Like clicked", mapOf("from" to "place"))
        // The flag is flipped before the store is updated, so the store follows the new value:
        // false becomes true, and the id is added.
        uiState.like.value = !uiState.like.value
        if (uiState.like.value) {
            likeService.add(placeId)
        } else {
            likeService.remove(placeId)
        }
    }

    fun onShowDirections() {
        // Both calls run in viewModelScope, so they are cancelled if the ViewModel is cleared
        // first.
        viewModelScope.launch {
            analyticsService.reportEvent("Show directions for place")
            mapsService.showDirections(place.latitude, place.longitude)
        }
    }

    fun onShowOnMap() {
        showOnMapContext.showOnMap(placeId)
        analyticsService.reportEvent("Show place on map")
    }

    fun onRouteClicked(route: PartnerProduct) {
        // The destination is the target label joined to the product id; an id of 42 gives the
        // label followed by "/42".
        navigator.navigateTo(NavTarget.RoutePaidDetailsTarget.label + "/" + route.id)
    }

    private fun showError(message: String?) {
        // Only the loading flag is cleared and skip is left unchanged, so the next loadMore asks
        // for the same page again.
        uiState.galdaLinPaginationState.value =
            uiState.galdaLinPaginationState.value.copy(isLoading = false)
        Log.d("RequestError_Reviews", message ?: "")
    }

    private fun updateEmptyState() {
        // With nothing loaded yet, the whole list shows a loading state; otherwise only the
        // pagination footer does.
        if (uiState.galdaLin.value.isEmpty())
            uiState.isLoadingGaldaLin.value = true
        if (uiState.galdaLin.value.isNotEmpty()) {
            uiState.galdaLinPaginationState.value =
                uiState.galdaLinPaginationState.value.copy(
                    isLoading = true
                )
        }
    }

    private fun appendProducts(result: PagingResults<PartnerProduct>) {
        // Page 1 holds the first five products shown at start, so it replaces them; later pages
        // are appended as a new list, which gives the state holder a new value.
        uiState.galdaLin.value = if (uiState.galdaLinPaginationState.value.skip == 1) result.items
            else uiState.galdaLin.value + result.items
        uiState.isLoadingGaldaLin.value = false
        val itemsCount = uiState.galdaLin.value.size
        // Skip moves ahead by one for each successful page. With 145 products loaded, a further
        // page of 10 gives 155, which reaches the limit of 150 and marks the end.
        uiState.galdaLinPaginationState.value =
            uiState.galdaLinPaginationState.value.copy(
                isLoading = false,
                skip = uiState.galdaLinPaginationState.value.skip + 1,
                endReached = result.items.isEmpty() || itemsCount >= MAX_LOAD_PRODUCTS_COUNT
            )
    }

    /**
     * Skip is passed as the page number, with DEFAULT_PAGE_SIZE items per page.
     */
    private suspend fun loadProductsPage(skip: Int) {
        partnerService.fetchProductsByPlace(
            placeId = placeId,
            page = skip,
            count = DEFAULT_PAGE_SIZE,
        ).conflate().collectLatest { result ->
            when (result) {
                is Resource.Loading -> updateEmptyState()
                is Resource.Success -> {
                    result.data?.let { data -> appendProducts(data) }
                }

                is Resource.Failure -> showError(result.message)
            }
        }
    }

    /**
     * Pages load only after the first batch has produced products and the end is not yet reached.
     * The call suspends until the product flow completes.
     */
    suspend fun loadMore() {
        if (uiState.galdaLin.value.isEmpty()) return
        if (uiState.galdaLinPaginationState.value.endReached) return

        val skip = uiState.galdaLinPaginationState.value.skip
        loadProductsPage(skip)
    }

    companion object {
        /**
         * This page size is used for every page after the first batch of five.
         */
        private const val DEFAULT_PAGE_SIZE = 10

        // Paging stops once this many partner products are loaded
        private const val MAX_LOAD_PRODUCTS_COUNT = 150
    }
}

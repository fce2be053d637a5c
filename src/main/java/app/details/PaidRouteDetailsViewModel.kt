package app.details

import androidx.compose.runtime.snapshotFlow
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.guide.AnalyticsService
import app.guide.DeviceInfo
import app.guide.FileStorage
import app.guide.ItemRepository
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.NetworkChecker
import app.guide.PreferencesViewModel
import app.model2.PagingResults
import app.model2.PartnerProduct
import app.model2.PartnerProductDetails
import app.model2.PartnerProductReview
import app.model2.SearchFilter
import app.model2.TripsterPartnerResults
import com.quavimex.cleverguide.common.base.Resource
import app.utils.LocaleUpdater
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PaidRouteDetailsViewModel(
    savedStateHandle: SavedStateHandle,
    fileService: FileStorage,
    private val appContext: PreferencesViewModel,
    private val analyticsService: AnalyticsService,
    private val partnerService: ItemRepository,
    private val deviceService: DeviceInfo,
    private val navigator: NavigationController,
    private val connectivityService: NetworkChecker
) : ViewModel() {

    /**
     * A missing argument falls back to id 0.
     */
    private val partnerProductId: Int = savedStateHandle.get<Int>("partnerProductId") ?: 0

    val routeDetailsState: DetailsState = DetailsStateImpl(!connectivityService.isConnected)

    /** The request for the first page of reviews while it runs. */
    private var firstReviewsJob: Job? = null

    /**
     * Initializes the view model and sets the locale.
     * Loads initial data and observes the scroll position of the state.
     */
    init {
        // This throws if activityState holds no value.
        LocaleUpdater.setLocale(appContext.activityState.value!!, appContext.contentLanguage)
        Log.d("PaidRouteDetailsViewModel", "partnerProductId: $partnerProductId")
        loadInitialData()

        viewModelScope.launch {
            snapshotFlow { routeDetailsState.scrollState.value }
                .filter { routeDetailsState.guideList == null }
                .collect { onPageScrolled(it) }
        }
    }

    /**
     * Searches the guide's products once the page's scroll position passes 100 and no guide list
     * is loaded yet.
     */
    private suspend fun onPageScrolled(scrollPosition: Int) {
        // Nothing happens until the scroll position passes 100, the guide list is still empty and
        // the details have loaded, because the guide id comes from the details.
        if (scrollPosition <= 100 || routeDetailsState.guideList != null || routeDetailsState.details == null) return

        val guideId = routeDetailsState.details!!.guideId
        // Only items from the same guide are searched, up to 100 of them (SearchFilter names the
        // guide filter minRating and the page size radius).
        val filter = SearchFilter(minRating = guideId, radius = 100)
        partnerService.searchItems(1, filter).distinctUntilChanged().collectLatest { handleGuideToursResult(it) }
    }

    /**
     * Handles the result of the data loading.
     */
    private fun handleGuideToursResult(resource: Resource<PagingResults<PartnerProduct>>) {
        when (resource) {
            is Resource.Success -> resource.data?.let {
                (routeDetailsState as DetailsStateImpl).setGuideList(it.items)
            }
            is Resource.Failure -> Log.d("RequestError", resource.message ?: "")
            is Resource.Loading -> {}
        }
    }

    /**
     * Loads the initial data for the view.
     */
    fun loadInitialData() {
        if (!connectivityService.isConnected) return // Skip loading if offline

        loadPartnerRoute()
        // This is reached only when connected, so it always sets isNoInternetShown to false.
        routeDetailsState.isNoInternetShown = !connectivityService.isConnected
    }

    /**
     * Fetches the details of the partner product.
     */
    private fun loadPartnerRoute() {
        if (connectivityService.isConnected) {
            viewModelScope.launch {
                partnerService.fetchProductDetails(partnerProductId).distinctUntilChanged().collectLatest {
                    handleRouteResult(it)
                }
            }
        }
    }

    private fun handleRouteResult(resource: Resource<PartnerProductDetails>) {
        when (resource) {
            is Resource.Success -> {
                routeDetailsState.details = resource.data
                // Reviews are requested only after details arrive, because fetchReviewPage needs
                // the details' review link.
                loadReviewsIfEmpty()
            }
            is Resource.Failure -> {
                // On a failed details request, isNoInternetShown is set to true.
                routeDetailsState.isNoInternetShown = true
                Log.d("PaidRouteDetailsViewModel", resource.message ?: "")
            }
            is Resource.Loading -> {}
        }
    }

    private fun handleReviewResult(partnerResults: Resource<TripsterPartnerResults<PartnerProductReview>>) {
        when (partnerResults) {
            is Resource.Success -> partnerResults.data?.let { resource ->
                appendReviewPage(resource)
            }
            is Resource.Failure -> showError(partnerResults.message)
            is Resource.Loading -> beginLoading()
        }
    }

    private fun showError(error: String?) {
        routeDetailsState.reviewsPaging = routeDetailsState.reviewsPaging.copy(isLoading = false)
        Log.d("RequestError_Reviews", error ?: "")
    }

    /**
     * Sets loading state.
     */
    private fun beginLoading() {
        // The first page shows the refresh indicator, while later pages show the paging loader in
        // reviewsPaging instead.
        if (routeDetailsState.items.isEmpty())
            routeDetailsState.isRefreshing = true

        if (routeDetailsState.items.isNotEmpty())
            routeDetailsState.reviewsPaging = routeDetailsState.reviewsPaging.copy(isLoading = true)
    }

    /**
     * Appends the loaded reviews to the list of items.
     */
    private fun appendReviewPage(resource: TripsterPartnerResults<PartnerProductReview>) {
        routeDetailsState.items =  routeDetailsState.items + resource.results
        routeDetailsState.isRefreshing = false
        val listSize = routeDetailsState.items.size
        // The skip counter advances once per loaded page. Paging ends when a page comes back empty
        // or the list holds 150 items, e.g. fifteen pages of 10.
        // It also ends once the list holds all the server's reviews (count).
        routeDetailsState.reviewsPaging = routeDetailsState.reviewsPaging.copy(
            isLoading = false,
            skip = routeDetailsState.reviewsPaging.skip + 1,
            endReached = resource.results.isEmpty() || listSize >= 150
                || listSize >= resource.count
        )
    }

    /**
     * Loads reviews from the specified URL.
     */
    private suspend fun fetchReviewPage(page: Int = 1) {
        // Without details or a review link, nothing is fetched.
        val linkReviews = routeDetailsState.details?.linksReviews ?: return
        partnerService.fetchReviews(url = linkReviews, pageSize = 10, page = page)
            .distinctUntilChanged().collectLatest { handleReviewResult(it) }
    }

    /**
     * Loads the next page of reviews.
     */
    suspend fun loadNextPage() {
        // The first page always comes from loadReviewsIfEmpty, so this only continues an existing
        // list that has not reached its end.
        if (routeDetailsState.items.isEmpty() || routeDetailsState.reviewsPaging.endReached) return
        fetchReviewPage(routeDetailsState.reviewsPaging.skip)
    }

    /**
     * Opens the referral URL of the product.
     */
    fun openOrderPage() {
        // Before details load, this does nothing.
        val details = routeDetailsState.details ?: return
        deviceService.openUrl(details.referralUrl)
    }

    /**
     * Navigates to a specific route.
     */
    fun navigateToRoute(route: PartnerProduct) {
        navigator.navigateTo("${NavTarget.RoutePaidDetailsTarget.label}/${route.id}")
    }

    /**
     * Loads reviews if needed and opens or closes the reviews sheet when the product has reviews.
     */
    fun setReviewsSheetOpen(open: Boolean) {
        loadReviewsIfEmpty()
        // The sheet opens or closes only for a product with at least one review.
        if (routeDetailsState.details != null && routeDetailsState.details!!.reviewsCount > 0) {
            routeDetailsState.isReviewsSheetOpen = open
        }
    }

    /**
     * Loads reviews if they are empty.
     */
    private fun loadReviewsIfEmpty() {
        if (!connectivityService.isConnected) return // Skip if offline

        // The first page is fetched only while the list is empty and no request for it runs, so
        // repeated calls do not append it again.
        if (routeDetailsState.items.isEmpty() && firstReviewsJob?.isActive != true) {
            firstReviewsJob = viewModelScope.launch {
                fetchReviewPage()
            }
        }
    }

    companion object
}

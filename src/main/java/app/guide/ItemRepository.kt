/*
 * Wraps each partner API call in a flow of Resource values that a screen can collect to show
 * loading, failure or data. Each method builds its request, makes one suspending call on the
 * injected PartnerApi and turns the outcome into one Failure or one Success; some also emit
 * Loading first. The class holds no state of its own, so calls can be made in any order and
 * collected any number of times, each collection making a fresh request. The search, count, filter
 * and currency requests all share the fixed city value 3.
 */
package app.guide

import app.error.AppException as ApiException
import app.model2.FilterDataModel
import app.model2.PagingResults
import app.model2.PartnerProduct
import app.model2.PartnerProductDetails
import app.model2.PartnerProductRequest
import app.model2.PartnerProductReview
import app.model2.SearchFilter
import app.model2.TripsterPartnerResults
import com.quavimex.cleverguide.common.base.Resource
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import partner.api.PartnerApi

/**
 * Every method returns a cold flow, so the request runs again on each collection and not when the
 * method is called. Request errors are turned into a Failure value; the result is emitted after
 * the try, so an error thrown by the collector reaches it unchanged.
 */
class ItemRepository(private val apiService: PartnerApi) {

    /**
     * The null-initialised success holder lets the catch blocks emit a Failure while the Success
     * is emitted only once the try has finished, so each collection ends with exactly one of the
     * two. Unlike the search and detail calls, no Loading is emitted here, so the collector sees
     * nothing until the request ends.
     */
    suspend fun fetchFilterData() : Flow<Resource<FilterDataModel>> = flow {
        var success: Resource<FilterDataModel>? = null
        try {

            // Only city 3 and page 0 are set and tag is explicitly null; the response does not
            // depend on the user's current search filter.
            val filterRequest = PartnerProductRequest(city = 3, page = 0, tag = null)

            val filterResponse = apiService.fetchFilterData(filterRequest)

            success = Resource.Success(filterResponse)
        }catch (e: ApiException){
            // ApiException is the import alias for AppException; its message is shown when
            // present, otherwise the generic text. This branch is checked first, so an
            // AppException that is also an IOException would still land here.
            emit(Resource.Failure(e.localizedMessage ?: "Unexpected Error"))
        }catch (e: IOException){
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }catch (e: Exception) {
            // IOException and any other Exception get the same connection message, so a failure
            // while parsing the response also reads as a network problem to the user.
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }
        success?.let { emit(it) }
    }

    /**
     * Uses the same fixed request as fetchFilterData and likewise emits no Loading.
     */
    suspend fun fetchPriceCurrency() : Flow<Resource<String>> = flow {

        var success: Resource<String>? = null
        try {

            val currencyRequest = PartnerProductRequest(city = 3, page = 0, tag = null)

            val currencyResponse = apiService.fetchPriceCurrency(currencyRequest)

            success = Resource.Success(currencyResponse)
        }catch (e: ApiException){
            emit(Resource.Failure(e.localizedMessage ?: "Unexpected Error"))
        }catch (e: IOException){
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }catch (e: Exception) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }
        success?.let { emit(it) }
    }

    /**
     * page is passed straight through, so paging is driven by the caller.
     */
    suspend fun searchItems(page: Int, searchFilter: SearchFilter) : Flow<Resource<PagingResults<PartnerProduct>>> = flow {
        var success: Resource<PagingResults<PartnerProduct>>? = null
        // Loading is emitted before the request is built, so a collector always gets Loading
        // followed by exactly one Failure or Success.
        emit(Resource.Loading())
        try {

            // SearchFilter fields are copied into request parameters that carry different names,
            // so renaming or retyping a field on either class means checking this mapping by hand.
            val request = PartnerProductRequest(
                city = 3,
                page = page,
                count = searchFilter.radius,
                priceFrom = searchFilter.startId,
                priceTo = searchFilter.endId,
                durationFrom = searchFilter.minDays,
                durationTo = searchFilter.maxDays,
                movementType = searchFilter.movementType,
                type = searchFilter.filter,
                guideInfoId = searchFilter.minRating,
                includeCount = searchFilter.exact,
                placeId = searchFilter.minPrice,
                routeId = searchFilter.maxPrice,
                tag = null,
                ascDirection = searchFilter.enabled,
                selectedSortOption = searchFilter.sortOrder,
                searchQuery = searchFilter.search,
                numberOfPeople = searchFilter.limit,
            )
            val response = apiService.fetchPartnerPage(request)
            success = Resource.Success(response)
        } catch (e: ApiException) {
            emit(Resource.Failure(e.localizedMessage ?: "Unexpected Error"))
        } catch (e: IOException) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        } catch (e: Exception) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }
        success?.let { emit(it) }
    }

    /**
     * Counts matches for the filter without paging; no Loading is emitted, so the count stays
     * unchanged on screen until the result arrives.
     */
    suspend fun countItems(searchFilter: SearchFilter) : Flow<Resource<Int>> = flow {
        var success: Resource<Int>? = null
        try {
            // Only a subset of the filter is sent: radius, minRating, exact, minPrice, maxPrice,
            // enabled and sortOrder are left out, so the count changes only with price range,
            // days, movement type, filter, search text and limit, and page is always 0.
            val request = PartnerProductRequest(
                city = 3,
                page = 0,
                priceFrom = searchFilter.startId,
                priceTo = searchFilter.endId,
                movementType = searchFilter.movementType,

                type = searchFilter.filter,

                durationFrom = searchFilter.minDays,
                durationTo = searchFilter.maxDays,

                tag = null,
                searchQuery = searchFilter.search,
                numberOfPeople = searchFilter.limit,
            )
            val response = apiService.fetchPartnerCount(request)
            success = Resource.Success(response)
        } catch (e: ApiException) {
            emit(Resource.Failure(e.localizedMessage ?: "Unexpected Error"))
        } catch (e: IOException) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        } catch (e: Exception) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }
        success?.let { emit(it) }
    }

    /**
     * Loads one product by id; an id the server rejects comes back as a Failure, not as an
     * exception.
     */
    suspend fun fetchProductDetails(id:Int) : Flow<Resource<PartnerProductDetails>> = flow {

        var success: Resource<PartnerProductDetails>? = null
        emit(Resource.Loading())
        try {
            val response = apiService.fetchPartnerDetails(id)
            success = Resource.Success(response)
        }catch (e: ApiException){
            emit(Resource.Failure(e.localizedMessage ?: "Unexpected Error"))
        }catch (e: IOException){
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }catch (e: Exception) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }
        success?.let { emit(it) }

    }


    /**
     * placeId, page and count go to the API unchanged, with no range checks here.
     */
    suspend fun fetchProductsByPlace(placeId: Int, page: Int, count: Int): Flow<Resource<PagingResults<PartnerProduct>>> = flow {

        var success: Resource<PagingResults<PartnerProduct>>? = null
        emit(Resource.Loading())
        try {
            val response = apiService.fetchProductsByPlace(placeId, page, count)
            success = Resource.Success(response)
        }catch (e: ApiException){
            emit(Resource.Failure(e.localizedMessage ?: "Unexpected Error"))
        }catch (e: IOException){
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }catch (e: Exception) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }
        success?.let { emit(it) }
    }

    /**
     * Same shape as fetchProductsByPlace, keyed by a route id instead of a place id.
     */
    suspend fun fetchProductsByRoute(routeId:Int, page: Int, count: Int): Flow<Resource<PagingResults<PartnerProduct>>> = flow {
        var success: Resource<PagingResults<PartnerProduct>>? = null
        emit(Resource.Loading())
        try {
            val response = apiService.fetchProductsByRoute(routeId, page, count)
            success = Resource.Success(response)
        }catch (e: ApiException){
            emit(Resource.Failure(e.localizedMessage ?: "Unexpected Error"))
        }catch (e: IOException){
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }catch (e: Exception) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }
        success?.let { emit(it) }
    }

    /**
     * url is expected to have no query string of its own, because one starting with '?' is
     * appended to it.
     */
    suspend fun fetchReviews(url:String, pageSize:Int, page: Int): Flow<Resource<TripsterPartnerResults<PartnerProductReview>>> = flow {
        var success: Resource<TripsterPartnerResults<PartnerProductReview>>? = null
        emit(Resource.Loading())
        try {
            // For example url "reviews/12", pageSize 10 and page 2 give
            // "reviews/12?page_size=10&page=2"; the numbers are inserted as text without encoding.
            val urlPath = "$url?page_size=$pageSize&page=$page"
            val response = apiService.fetchReviews(urlPath)
            success = Resource.Success(response)
        }catch (e: ApiException){
            emit(Resource.Failure(e.localizedMessage ?: "Unexpected Error"))
        }catch (e: IOException){
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }catch (e: Exception) {
            emit(Resource.Failure("Couldn't reach server. Check your internet connection"))
        }
        // Reached after a caught failure too, but success is then still null, so nothing more is
        // emitted.
        success?.let { emit(it) }
    }
}

/*
 * Exercises the partner tour catalogue through ItemRepository over PartnerApi against the stub
 * server: filtered and paged search, counts, price and duration ranges, currency, details,
 * reviews, tours by place and by route, and feedback. Each repository call gives a Flow of
 * Resource. The result helper collects that flow to its last emission, so assertions see only the
 * final state. A failed request ends as Resource.Failure with a message, while an exception thrown
 * inside the collector comes back out unchanged.
 */
package com.quavimex.cleverguide.data

import android.app.Application
import app.guide.ItemRepository
import app.model2.SearchFilter
import com.quavimex.cleverguide.common.base.Format
import com.quavimex.cleverguide.common.base.Resource
import com.quavimex.cleverguide.common.base.WayOfTravel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import partner.api.PartnerApi
import stubserver.StubServer

/** The paid tours of the partner catalogue, through ItemRepository and PartnerApi. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PartnerToursTest {
    private val server = StubServer().start().useForApp()
    private val graph = DataGraph()
    private val api = PartnerApi(graph.deviceInfo)
    private val repository = ItemRepository(api)

    @After
    fun stop() { graph.close(); server.close() }

    /**
     * runBlocking waits for the flow to complete, and last() keeps only its final Resource.
     */
    private fun <T> result(flow: suspend () -> Flow<Resource<T>>): Resource<T> = runBlocking { flow().last() }

    @Test
    fun searchFiltersSortsPagesAndCounts() {
        // Group walks priced 10..100, dearest first, three a page
        val filter = SearchFilter(startId = 10, endId = 100, movementType = mutableListOf(WayOfTravel.Foot),
            filter = Format.Group, radius = 3, enabled = false, sortOrder = 2)
        // At three a page, the 4 matches put ids 9, 12 and 1 on page 1, which leaves 10 alone on
        // page 2.
        val first = result { repository.searchItems(1, filter) }.data!!
        assertEquals(4, first.totalCount)
        assertEquals(listOf(9, 12, 1), first.items.map { it.id })
        assertEquals(listOf(10), result { repository.searchItems(2, filter) }.data!!.items.map { it.id })
        assertEquals(4, result { repository.countItems(filter) }.data)
        val range = result { repository.fetchFilterData() }.data!!
        // fetchFilterData takes no filter, so it reports the whole catalogue's range, prices 6 to
        // 240 and durations 0.5 to 6, wider than the search's 10 to 100.
        assertEquals(listOf(6f, 240f, 0.5f, 6f), listOf(range.fromPrice, range.toPrice, range.fromDuration, range.toDuration))
        assertEquals("USD", result { repository.fetchPriceCurrency() }.data)
    }

    @Test
    fun detailsLeadToReviewsAndUnknownTourFails() {
        val details = result { repository.fetchProductDetails(1) }.data!!
        assertEquals("Old Town in two hours", details.title)
        // The reviews link comes from the details. count reports 12 in all, even though results
        // here holds only two names.
        val reviews = result { repository.fetchReviews(details.linksReviews!!, 10, 2) }.data!!
        assertEquals(12, reviews.count)
        assertEquals(listOf("Nina", "Kai"), reviews.results.map { it.name })
        // An unknown id, 999, fails with the generic connection message rather than a not-found
        // one.
        val missing = result { repository.fetchProductDetails(999) }
        assertTrue(missing is Resource.Failure)
        assertEquals("Couldn't reach server. Check your internet connection", missing.message)
        // an error of the collector's own reaches it as it is
        val thrown = runCatching { runBlocking { repository.fetchProductDetails(1).collect { if (it is Resource.Success) error("shown") } } }
        assertEquals("shown", thrown.exceptionOrNull()?.message)
    }

    @Test
    fun toursOfPlaceAndRouteArePaged() {
        // With 2 and 3 as the paging arguments, the 4 tours of place 104 leave only id 14.
        val place = result { repository.fetchProductsByPlace(104, 2, 3) }.data!!
        assertEquals(4, place.totalCount)
        assertEquals(listOf(14), place.items.map { it.id })
        // Sorted before comparing, because the order of the route's tours isn't asserted.
        assertEquals(listOf(3, 5, 8, 11, 12), result { repository.fetchProductsByRoute(202, 1, 10) }.data!!.items.map { it.id }.sorted())
    }

    @Test
    fun feedbackReachesTheServer() {
        // The text contains a slash and a question mark, and it must reach the server exactly as
        // sent.
        runBlocking { api.postFeedback("Great tour / thanks?") }
        assertEquals(listOf("Great tour / thanks?"), server.feedback)
    }
}

/*
 * Looks up routes in the current guide and labels the routes passing a place with badges that
 * carry a one-based route number.
 */
package app.guide

import com.quavimex.cleverguide.common.entity.Guide
import com.quavimex.cleverguide.common.entity.Route
import app.download.GuideRepository
import app.model2.Badge

class RouteCatalog(
    private val guideRepository: GuideRepository,
    private val appContext: AppContext
) {
    /**
     * Read on each use, so a scheduled update shows.
     */
    private val guide: Guide get() = guideRepository.getGuide()

    fun getRouteNumber(route: Route): Int {
        // Routes are regrouped by guide id in first-seen order, and the number is the one-based
        // position; an absent route gives 0. For example, guide ids [1,2,1] give the order
        // r0,r2,r1, so r1 is number 3.
        return guideRepository.getGuide().routes
            .groupBy { it.guideId }
            .values
            .flatten()
            .indexOf(route) + 1
    }

    fun findRouteById(id: Int): Route? {
        return guide.routes.firstOrNull { it.id == id }
    }

    fun getRoutesForPoi(placeId: Int): List<Badge> {
        return guide.routes
            .filter { placeId in it.places }
            .map { Badge(it.id, it.name, getRouteNumber(it), it.color) }
    }
}

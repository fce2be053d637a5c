/*
 * Looks up places in the current guide and computes a place's 1-based number, either within a
 * route or in the guide's full list. Route places are ids resolved against the guide's places and
 * reversed when reversedOrder is set.
 */
package app.guide

import app.download.GuideRepository
import com.quavimex.cleverguide.common.entity.Place
import com.quavimex.cleverguide.common.entity.Route

class PlaceLookup(
    private val guideRepository: GuideRepository,
    private val appContext: AppContext
){
    /**
     * The current guide, read on each use (so a scheduled update shows); `!!` throws without one.
     */
    private val guide get() = guideRepository.getGuide()!!
    private val places get() = guide.places

    fun requirePlaceById(id: Int) =
        places.first { it.id == id }

    fun findPlaceByAudioId(audioId: Int): Place? {
        return places.firstOrNull { it.audioFileId == audioId }
    }

    fun findPlaceById(id: Int): Place? {
        return places.firstOrNull { it.id == id }
    }

    fun getPlaceNumberInRoute(id: Int, routeId: Int?): Int {
        val place = places.first { it.id == id }
        return computePlaceNumber(place, routeId)
    }

    fun getPlaceNumber(place: Place): Int {
        return computePlaceNumber(place, null)
    }

    /**
     * Example: a route with places [7, 3, 9] gives place 3 index 1, so it returns 2; a place
     * missing from the route gets -1 and falls back to its index in the guide, plus one.
     */
    fun computePlaceNumber(place: Place, routeId: Int?): Int {
        var number = routeId?.let { id ->
            getRoutePlacesById(id).indexOf(place)
        } ?: 0
        if (routeId == null || number == -1) {
            number = places.indexOf(place)
        }
        return number + 1
    }

    fun getRoutePlacesById(routeId: Int): List<Place?> {
        var selectedRoute = guide.routes.first { it.id == routeId }
        return resolveRoutePlaces(selectedRoute)
    }

    fun resolveRoutePlaces(route: Route): List<Place?> {
        // Ids with no matching place stay as null entries, so positions still line up with
        // route.places.
        var routePlaces = route.places.map { placeId -> guide.places.firstOrNull { it.id == placeId.toInt() } }
        if (appContext.reversedOrder.value) {
            routePlaces = routePlaces.reversed()
        }
        return routePlaces.toList()
    }
}

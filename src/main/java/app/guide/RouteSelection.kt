package app.guide

/** The places visited on tours during this run of the app. */
class RouteSelection {
    private val visitedIds = mutableSetOf<Int>()

    fun recordVisit(id: Int) {
        visitedIds += id
    }

    fun getVisitedIds(): Set<Int> = visitedIds
}

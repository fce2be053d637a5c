/*
 * Immutable snapshot of what the route screen shows and which dialogs are open.
 */
package app.search

data class RouteState(
    val showStartedRouteWarning: Boolean,
    val title: String,
    val showOnMapPlaceId: Int?,
    val showReverseOrderExplanation: Boolean,
    val showFilterIcon: Boolean,
)

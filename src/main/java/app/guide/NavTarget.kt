/*
 * A fixed set of navigation destinations, each an object holding a string label. navigateBack
 * emits BackTarget's label on NavigationController's flow.
 */
package app.guide

sealed class NavTarget(val label: String) {
    object BackTarget : NavTarget("Back")
    object HomeTarget : NavTarget("Home")
    object HomeMapFilterTarget : NavTarget("HomeMapFilter")
    object MapTarget : NavTarget("Map")
    object RoutePaidDetailsTarget : NavTarget("RoutePaidDetails")
    object PlaceDetailsTarget : NavTarget("PlaceDetails")
    object PlacesTarget : NavTarget("Places")
    object RouteDetailsTarget : NavTarget("RouteDetails")
    object RouteMapFilterTarget : NavTarget("RouteMapFilter")
    object RoutesTarget : NavTarget("Routes")
    object SettingsTarget : NavTarget("Settings")
    object SubGuideTarget : NavTarget("SubGuide")
}

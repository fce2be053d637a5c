/*
 * Holds the content lambdas that buildNavGraph hands to NavGraphBuilder.composable. Each has that
 * function's content signature, ignores both the animation scope and the back stack entry, and
 * calls one screen with no arguments.
 */
package app.navigation2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.guide.ui.GuideRoute
import app.home.HomeScreen
import app.homemap.filter.HomeMapFilterScreen
import app.search.RouteScreen
import app.settings.SettingsScreen
import app.ui.filter.RouteMapFilterScreen

/**
 * The content of the navigation graph's screens.
 */
internal object RouteComposables {
    /**
     * Shown for the start destination, so it is the first content NavHost composes.
     */
    val homeScreen: @Composable (
        AnimatedContentScope,
        NavBackStackEntry
    ) -> Unit =
        { _, _ ->
            HomeScreen()
        }

    /**
     * As vals of an object, these lambdas are created once and reused each time the graph is
     * built.
     */
    val routeMapFilterScreen: @Composable (
        AnimatedContentScope,
        NavBackStackEntry
    ) -> Unit =
        { _, _ ->
            RouteMapFilterScreen()
        }

    val settingsScreen: @Composable (
        AnimatedContentScope,
        NavBackStackEntry
    ) -> Unit =
        { _, _ ->
            SettingsScreen()
        }

    val homeMapFilterScreen: @Composable (
        AnimatedContentScope,
        NavBackStackEntry
    ) -> Unit =
        { _, _ ->
            HomeMapFilterScreen()
        }

    /**
     * routeDetailsScreen serves RouteDetails/{routeId} and subGuideScreen serves SubGuide/{guideId}, and
     * neither passes its argument on.
     */
    val routeDetailsScreen:
            @Composable (
            AnimatedContentScope,
            NavBackStackEntry
        ) -> Unit = { _, _ ->
        RouteScreen()
    }

    val subGuideScreen:
            @Composable (
            AnimatedContentScope,
            NavBackStackEntry
        ) -> Unit = { _, _ ->
        GuideRoute()
    }
}

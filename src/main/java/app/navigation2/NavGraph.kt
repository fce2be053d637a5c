/*
 * Connects the main view model's command flows to Jetpack Navigation. PopupsHost dismisses the
 * popup on each popup action and then shows AppNavHost with the view model's controller.
 * AppNavHost turns each string from the navigator's flow into a pop or a navigate call on that
 * controller. It also hosts the graph that buildNavGraph registers. Commands are plain route
 * strings, so a command works only if it matches a route registered in buildNavGraph, and the host
 * starts on the home route.
 */
package app.navigation2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.details.ProductScreen
import app.guide.NavTarget
import app.main.LocalMainViewModel
import app.place.ProductDetailScreen
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Handles the popup commands and shows the navigation host.
 */
@Composable
fun PopupsHost() {
    // Both hosts read the same view model from the composition local, so popup and navigation
    // state live in it and not in these composables.
    val mainViewModel = LocalMainViewModel.current

    // The constant key starts this collector once, when PopupsHost enters composition, and keeps
    // it across recompositions. launchIn ties it to the effect's scope, so collection stops when
    // the host leaves composition. The emitted action value itself is ignored.
    LaunchedEffect("popupsCommands") {
        mainViewModel
            .popupService
            .actionFlow
            .onEach {
                mainViewModel.dismissPopup()
            }
            .launchIn(this)
    }

    rememberNavController()
    // navController must hold a controller before this composes, because a null value throws. The
    // controller from rememberNavController() is not the one passed on.
    AppNavHost(navController = mainViewModel.navController.value!!)
}

/**
 * The app's navigation host, which carries out the navigator's commands.
 */
@Composable
fun AppNavHost(navController: NavHostController) {
    val mainViewModel = LocalMainViewModel.current

    // Collects navigator commands for as long as AppNavHost stays composed, applying each one to
    // the controller passed in.
    LaunchedEffect("navigation") {
        mainViewModel
            .navigator
            .navFlow
            .onEach { navigationCommand ->
                when {
                    // Back is matched by the whole string and pops one entry.
                    navigationCommand == NavTarget.BackTarget.label ->
                        navController.popBackStack()

                    // Route detail commands carry arguments after the label, so they are matched
                    // by prefix. Any other string is pushed as is, and a string that matches no
                    // registered route makes navigate throw.
                    navigationCommand.startsWith(
                        NavTarget.RouteDetailsTarget.label
                    ) ->
                        navController.navigate(
                            navigationCommand
                        ) {
                            // Without inclusive, home stays on the stack and everything above it
                            // is removed before the push. Opening several route details in a row
                            // therefore leaves home plus one detail entry.
                            popUpTo(
                                NavTarget.HomeTarget.label
                            )
                        }

                    else -> navController.navigate(
                        navigationCommand
                    )
                }
            }
            .launchIn(this)
    }

    // startDestination must equal a route registered in buildNavGraph, here the home route.
    NavHost(
        navController,
        startDestination = NavTarget.HomeTarget.label
    ) {
        buildNavGraph(
            navController,
            this
        )
    }
}

/**
 * Builds the app's navigation graph.
 */
private fun buildNavGraph(
    navController: NavHostController,
    navGraphBuilder: NavGraphBuilder
) {
    // The first four routes take no arguments.
    navGraphBuilder.composable(
        route = NavTarget.HomeTarget.label,
        content = RouteComposables.homeScreen
    )

    navGraphBuilder.composable(
        route = NavTarget.RouteMapFilterTarget.label,
        content = RouteComposables.routeMapFilterScreen
    )

    navGraphBuilder.composable(
        route = NavTarget.SettingsTarget.label,
        content = RouteComposables.settingsScreen
    )

    navGraphBuilder.composable(
        route = NavTarget.HomeMapFilterTarget.label,
        content = RouteComposables.homeMapFilterScreen
    )

    // placeId is a required Int path segment. routeId is an optional query parameter that may be
    // absent or null, so both PlaceDetails/7 and PlaceDetails/7?routeId=x match. The screen
    // receives only a back callback, and the arguments stay in the back stack entry.
    navGraphBuilder.composable(
        route = "PlaceDetails/{placeId}?routeId={routeId}",
        arguments = listOf(
            navArgument("placeId") {
                type = NavType.IntType
            },
            navArgument("routeId") {
                type = NavType.StringType
                nullable = true
            },
        ),
        content = {
            ProductDetailScreen(
                onBackClicked = {
                    navController.popBackStack()
                }
            )
        },
    )

    // Takes one Int path argument, and as in PlaceDetails its back callback pops this entry.
    navGraphBuilder.composable(
        route = "RoutePaidDetails/{partnerProductId}",
        arguments = listOf(
            navArgument("partnerProductId") {
                type = NavType.IntType
            },
        ),
        content = {
            ProductScreen(
                onBackClicked = {
                    navController.popBackStack()
                }
            )
        },
    )

    // Here routeId is typed Int, unlike the String routeId query parameter of PlaceDetails.
    navGraphBuilder.composable(
        route = "RouteDetails/{routeId}",
        arguments = listOf(
            navArgument("routeId") {
                type = NavType.IntType
            },
        ),
        content = RouteComposables.routeDetailsScreen
    )

    // guideId is a required Int path segment.
    navGraphBuilder.composable(
        route = "SubGuide/{guideId}",
        arguments = listOf(
            navArgument("guideId") {
                type = NavType.IntType
            }
        ),
        content = RouteComposables.subGuideScreen
    )
}

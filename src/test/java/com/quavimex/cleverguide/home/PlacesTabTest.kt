package com.quavimex.cleverguide.home

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.guide.AnalyticsService
import app.guide.Filter
import app.guide.GpsGeofenceDelegate
import app.guide.LocalizedResources
import app.guide.LocationPermissionManager
import app.guide.LocationRepository
import app.guide.LocationService
import app.guide.NavigationController
import app.guide.PlaceIdStore
import app.guide.PlaceLookup
import app.guide.RouteCatalog
import app.guide.RouteSelection
import app.guide.SharedLocationManager
import app.guide.places.GuideViewModel
import app.home.LikedPlacesScreen
import com.quavimex.cleverguide.data.DataGraph
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Job 3: the places tab lists all and liked places, sorts them through its sheet and follows the search. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlacesTabTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = StubServer().start().useForApp()
    private val graph = DataGraph()

    @After
    fun stop() { graph.close(); server.close() }

    @Test
    fun allAndLikedPlacesSortAndSearch() {
        graph.appContext.filterState.value = rule.activity
        val (files, guides) = graph.installGuide(server)
        val app = graph.context
        val locations = LocationRepository(SharedLocationManager(app, GlobalScope))
        val analytics = AnalyticsService(graph.appContext, guides)
        val navigator = NavigationController()
        val likes = PlaceIdStore(graph.prefs)
        val vm = GuideViewModel(guides, files, LocalizedResources(app, graph.appContext),
            LocationService(app, GpsGeofenceDelegate(unused<BackgroundServiceContext>(), guides, unused<BackgroundManager>(), analytics, RouteSelection(), graph.prefs), locations),
            navigator, RouteCatalog(guides, graph.appContext), PlaceLookup(guides, graph.appContext), graph.appContext,
            LocationPermissionManager(locations), likes, SavedStateHandle())
        rule.setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides ownerOf(vm)) { LikedPlacesScreen() } }

        // the location is asked for, for the distance sort; the user declines
        rule.onNodeWithText("Not now").performClick()
        rule.onNodeWithText("Harbour Lighthouse").assertExists()
        rule.onNodeWithText("Favourites (0)").performClick()
        rule.onNodeWithText("No saved places yet").assertExists()
        likes.add(104)
        rule.settle { vm.likedPlaces.value.size == 1 }
        rule.onNodeWithText("Town Hall Square").assertExists()
        rule.onNodeWithText("Favourites (1)").assertExists()

        // sort all places by name, descending
        rule.onNodeWithText("All places (8)").performClick()
        rule.onNodeWithText("Default \u2191").performClick()
        rule.onNodeWithText("Name").performClick()
        rule.onNodeWithText("Ascending").performClick()
        rule.onNodeWithText("APPLY").performClick()
        rule.waitForIdle()
        assertEquals("Town Hall Square", vm.uiStateFlow.value.places.first().name)
        rule.onNodeWithText("Town Hall Square").assertExists()

        // a search narrows the list
        navigator.sendAction(Filter.FilterSearch("gate"))
        rule.settle { vm.uiStateFlow.value.places.size == 1 }
        rule.onNodeWithText("Salt Gate").assertExists()
        rule.onNodeWithText("Harbour Lighthouse").assertDoesNotExist()
    }
}

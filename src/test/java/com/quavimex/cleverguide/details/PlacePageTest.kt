package com.quavimex.cleverguide.details

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.SavedStateHandle
import app.background.BackgroundManager
import app.background.BackgroundServiceContextProvider
import app.guide.DirectionsLauncher
import app.guide.GpsGeofenceDelegate
import app.guide.LocationRepository
import app.guide.LocationService
import app.guide.NavigationLauncher
import app.guide.PlaceIdStore
import app.guide.PlaceLookup
import app.guide.RouteCatalog
import app.guide.RouteLauncher
import app.guide.RouteLauncher2
import app.guide.RouteSelection
import app.guide.SharedLocationManager
import app.guide.ShowOnMapContext
import app.helpers.ItemLoader
import app.model2.PopupResult
import app.place.PlaceViewModel
import app.place.ProductDetailRoute
import app.theme.ThemedSurface
import java.lang.reflect.Proxy
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 1: the place page (PlaceDetails/101?routeId=201) and its actions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlacePageTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { PagesGraph(rule.activity) }
    private val showOnMap = ShowOnMapContext()

    @After
    fun stop() = g.close()

    private fun place(): PlaceViewModel {
        // The playback controller behind the geofence delegate plays no part here.
        val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BackgroundManager::class.java)) { _, _, _ -> null }
        val location = LocationService(g.context, GpsGeofenceDelegate(BackgroundServiceContextProvider(), g.guides,
            player as BackgroundManager, g.analytics, RouteSelection(), g.data.prefs),
            LocationRepository(SharedLocationManager(g.context, GlobalScope)))
        val directions = DirectionsLauncher(g.data.appContext, g.resources, g.popups,
            NavigationLauncher(g.context, location, g.popups, g.resources), RouteLauncher2(g.context, location, g.popups, g.resources),
            RouteLauncher(g.context, location, g.popups, g.resources), g.analytics)
        return PlaceViewModel(SavedStateHandle(mapOf("placeId" to 101, "routeId" to "201")), g.files, showOnMap,
            RouteCatalog(g.guides, g.data.appContext), PlaceLookup(g.guides, g.data.appContext), directions, g.data.appContext,
            g.analytics, g.items, g.navigator, PlaceIdStore(g.data.prefs), ItemLoader(g.items, g.data.appContext, g.network))
    }

    @Test
    fun placePageActions() {
        g.install(201)
        shadowOf(g.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(g.context.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.42; longitude = 29.28 })
        val vm = place()
        var backs = 0
        rule.setContent { ThemedSurface { ProductDetailRoute(vm) { backs++ } } }
        rule.waitFor { vm.getUiState().galdaLin.value.size == 5 }
        rule.onNodeWithText("White tower at the end of the mole.").assertExists()

        rule.onNodeWithContentDescription("\uF104").performClick() // back
        assertEquals(1, backs)
        // Directions: the transport chooser, then the first navigator app gets the route
        rule.onNodeWithContentDescription("\uF124").performClick()
        rule.waitUntil { g.asked.isNotEmpty() }
        assertEquals(3, g.asked[0].items.size)
        g.asked[0].continuation.resume(PopupResult(true, 0))
        rule.waitUntil { shadowOf(g.context).peekNextStartedActivity() != null }
        assertEquals("yandexmaps", shadowOf(g.context).nextStartedActivity.data!!.scheme)
        // Show on map: the map is asked for the place and the page closes
        rule.onNodeWithContentDescription("content description").performClick()
        assertEquals(101, showOnMap.placeId)
        assertEquals(2, backs)
        // Like, kept for the next visit
        rule.onNodeWithContentDescription("\uF004").performScrollTo().performClick()
        assertEquals(true, place().getUiState().like.value)

        // A tour of the strip opens its page; the sheet pages on without repeating the first five
        rule.onNodeWithText("Sunset boat trip").performScrollTo().performClick()
        assertEquals("RoutePaidDetails/3", g.routes.last())
        rule.onNodeWithText("Tours with this place", useUnmergedTree = true).performClick()
        rule.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(5)
        rule.waitFor { vm.getUiState().galdaLinPaginationState.value.skip > 1 }
        assertEquals(listOf(3, 4, 8, 11, 12), vm.getUiState().galdaLin.value.map { it.id })
    }
}

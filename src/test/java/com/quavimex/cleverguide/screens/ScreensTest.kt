package com.quavimex.cleverguide.screens

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.PowerManager
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onFirst
import androidx.lifecycle.SavedStateHandle
import app.batteryoptimization.BatteryViewModel
import app.guide.DirectionsLauncher
import app.guide.GpsGeofenceDelegate
import app.guide.GuidePreferences
import app.guide.GuideSync
import app.guide.LocationService
import app.guide.NavigationLauncher
import app.guide.PlaceIdStore
import app.guide.PlaceLookup
import app.guide.RouteCatalog
import app.guide.RouteLauncher
import app.guide.RouteLauncher2
import app.guide.RouteSelection
import app.guide.SolidIconMap
import app.guide.ui.GuideRoute
import app.guide.ui.GuideViewModel as SubGuideViewModel
import app.guide2.GuideViewModel as PlacesViewModel
import com.mapbox.maps.extension.style.sources.getSource
import app.helpers.ItemLoader
import app.helpers.PreferenceHelper
import app.icons.IconRegistry
import app.main.LocalMainViewModel
import app.main.MainViewModel
import app.map.MapTab
import app.map.audio.RouteMapViewModel
import app.model2.PopupResult
import app.partner.TourViewModel
import app.search.RouteScreen
import app.search.RouteScreenViewModel
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import kotlin.coroutines.resume
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Jobs 3 and 4: the route screen (RouteDetails/201) and the sub-guide page (SubGuide/4007). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { ScreensGraph(rule.activity) }

    @After
    fun stop() = g.close()

    /** Turns the main looper (its clock too: the code waits with delay) until [done]. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        rule.waitForIdle()
    }
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun glyph(icon: app.icons.AlertDialogOptions) = rule.onNodeWithContentDescription(icon.glyph.toString())
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Online over Wi-Fi, with GPS on and a position near the old town. */
    private fun device() {
        val cm = g.context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val lm = shadowOf(g.context.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.4210; longitude = 29.2860 })
    }

    @Test
    fun routeScreen() {
        g.install(201)
        device()
        val app = g.data.appContext
        val prefs = g.data.prefs
        runBlocking { prefs.setUserName("201") }
        val handle = SavedStateHandle(mapOf("routeId" to 201))
        val places = PlaceLookup(g.guides, app)
        val catalog = RouteCatalog(g.guides, app)
        val visits = RouteSelection()
        val where = LocationService(g.context, GpsGeofenceDelegate(g.service, g.guides, g.player, g.analytics, visits, prefs), g.locations)
        val directions = DirectionsLauncher(app, g.resources, g.popups, NavigationLauncher(g.context, where, g.popups, g.resources),
            RouteLauncher2(g.context, where, g.popups, g.resources), RouteLauncher(g.context, where, g.popups, g.resources), g.analytics)
        val theme = PreferenceHelper(prefs)
        val screen = RouteScreenViewModel(g.showOnMap, g.guides, g.navigator, app, g.service, g.player, prefs, g.analytics, g.resources, handle)
        val tour = TourViewModel(handle, g.guides, g.files, g.resources, g.network, g.ads, g.player, g.service, g.showOnMap, g.popups,
            g.downloads, app, g.voices, g.permissions, g.locations, g.data.deviceInfo, g.analytics, visits, g.items, g.navigator,
            ItemLoader(g.items, app, g.network))
        val list = PlacesViewModel(g.guides, g.files, g.resources, where, g.navigator, handle, app, catalog, places, g.downloads, g.permissions)
        val map = RouteMapViewModel(handle, g.guides, g.permissions, g.files, g.player, prefs, app, g.navigator, g.service, g.showOnMap,
            places, catalog, directions, g.analytics, visits, PlaceIdStore(prefs), theme)
        val main = MainViewModel(prefs, g.navigator, app, g.data.deviceInfo, g.voices, SolidIconMap(),
            GuideSync(prefs, app, g.guides, g.player, GuidePreferences(g.context)), g.permissions, g.analytics, g.popups, g.context, theme)
        rule.setContent {
            CompositionLocalProvider(LocalMainViewModel provides main) {
                g.Screen(screen, tour, list, map, g.dradeZo(), BatteryViewModel(prefs, g.data.deviceInfo, g.resources)) { RouteScreen() }
            }
        }

        // Overview: the route, its paid tours (3), paged on to the end in the sheet
        assert(shown("Old Town Walk"))
        rule.onNodeWithText("Square, cathedral and the market.").assertExists()
        await { tour.uiStateFlow.products.size == 3 }
        // (at its left end: the start button lies over the rest of it)
        rule.onNodeWithText("Paid tours on this route").performTouchInput { click(centerLeft) }
        runBlocking { tour.refreshTours() } // what the sheet asks at its end: the next page is empty
        assertEquals(true to 3, tour.uiStateFlow.filter.endReached to tour.uiStateFlow.products.size)
        tap("Close")

        // Start of the tour from the overview: permission, no ad on the first start, power saver, service
        shadowOf(g.context.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        tap("Start the tour")
        tap("Allow")
        shadowOf(g.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        runBlocking {
            g.permissions.emitEvent(100, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        await { g.asked.isNotEmpty() }
        g.asked.removeAt(0).continuation.resume(PopupResult(false)) // keep the battery saver
        await { screen.selectedTab.value == MapTab.MAP.value }
        assertEquals(201, g.service.tourState()?.routeId)
        assertEquals(104, g.showOnMap.placeId)
        assertEquals("com.quavimex.cleverguide.moscow.action.INIT", shadowOf(g.context).nextStartedService.action)

        // The route map with the audio zones of its four places
        await { (map.getMapView()?.getMapboxMap()?.getStyle()?.getSource("audio-zones") as? GeoJsonSource)?.featureCollection?.features()?.size == 4 }

        // Places: the route's places in order with their distance; search; the places action reverses them
        tap("Places")
        await { list.results.value.size == 4 && list.results.value[0].distance > 0f }
        assertEquals(listOf("Town Hall Square", "Cathedral of St. Aurel", "Old Fish Market", "Harbour Lighthouse"), list.results.value.map { it.name })
        assert(list.results.value.all { it.distance > 0f })
        glyph(IconRegistry.search).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("market")
        await { list.results.value.map { it.name } == listOf("Old Fish Market") }
        glyph(IconRegistry.clear).performClick()
        glyph(IconRegistry.placesAction).performClick()
        await { shown("Reverse order") }
        tap("OK")
        await { list.results.value.firstOrNull()?.name == "Harbour Lighthouse" }

        // Stop from the overview; started again, the reward ad is asked for (none to show: it starts)
        tap("Home")
        tap("Stop the tour")
        await { g.service.state.value == null && shown("Start the tour") }
        assertEquals("com.quavimex.cleverguide.moscow.action.STOP", shadowOf(g.context).nextStartedService.action)
        tap("Start the tour")
        await { g.asked.filter { it.continuation.isActive }.forEach { it.continuation.resume(PopupResult(false)) }; g.service.tourState() != null }

        // Back while the tour runs asks first: dismissed, the screen stays; confirmed, the tour stops and it closes
        rule.activity.onBackPressedDispatcher.onBackPressed()
        tap("Cancel")
        assertEquals(emptyList<String>(), g.routes)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        tap("Leave")
        await { g.routes == listOf("Back") }
        assertEquals(null, g.service.state.value)
    }

    @Test
    fun subGuidePage() {
        g.install()
        device()
        shadowOf(g.context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val vm = SubGuideViewModel(SavedStateHandle(mapOf("guideId" to 4007)), g.guides, g.files, g.data.appContext,
            g.navigator, g.downloads, g.analytics)
        rule.setContent { g.Screen(vm, g.loader(), g.dradeZo()) { GuideRoute() } }
        rule.onNodeWithText("Old Town").assertExists()
        rule.onNodeWithText("Inside the walls.").assertExists()
        // The download of the sub-guide (its routes and places) goes to the download service
        await { shown("Download") }
        tap("Download")
        await { shadowOf(g.context).peekNextStartedService() != null }
        assert(shadowOf(g.context).nextStartedService.getStringExtra("url")!!.endsWith("/4007.ru.v2.zip"))
        // Once the service reports the guide in, the download popup goes
        g.downloads.addDownloads(listOf("4007"))
        await { !shown("Download") }
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        assertEquals(listOf("Back"), g.routes)
    }
}

/*
 * Checks the home map and a route map over the downloaded main guide, using AppOnHome's helpers to
 * start the app, open maps and tap them through the window. homeMap taps the Map tab and routeMap
 * goes through the Routes tab; both wait until the map marks its places. Assertions read the map
 * style directly: registered images through reflection, and icons, ids and other features from
 * GeoJSON sources. settle polls until the camera, the navigation entry or the shown text reaches
 * the expected state.
 */
package com.quavimex.cleverguide.map

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.icons.IconRegistry
import app.map.audio.RouteMapViewModel
import app.map.player.MapScreenViewModel
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.getLayer
import java.io.File
import mapconfig.MapLayers
import mapconfig.MapSources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The home and route maps of the app, reached by taps over the downloaded main guide. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapJobsTest : AppOnHome() {
    /**
     * The location dialog's text, used only to test whether the dialog is shown.
     */
    private val asks = "Allow access to your location to see where you are on the map."

    /**
     * Reads the Style's private "images" field, a map from image id to bitmap, by reflection; it
     * relies on that field's name.
     */
    @Suppress("UNCHECKED_CAST")
    private fun MapView.images() = Style::class.java.getDeclaredField("images").apply { isAccessible = true }.get(mapboxMap.style) as Map<String, Bitmap?>

    /**
     * The icon property of each point feature, in the order of the points source.
     */
    private fun MapView.icons() = features(MapSources.points).map { it.getStringProperty("icon") }

    /**
     * Requires home() to have run first, since it taps the Map tab.
     */
    private fun homeMap(): MapView {
        tap("Map")
        return shownMap(model(MapScreenViewModel::class.java))
    }

    private fun routeMap(): MapView = shownMap(routeMapModel())

    @Test
    fun markersShowWithTheirImages() {
        home()
        val view = homeMap()
        scenario.onActivity { host.screenshot(it, File("target/map-home.png")) }
        // every image the map registers is there; the places show their categories' images
        assertEquals(156, view.images().size)
        assertTrue(view.images().values.all { it != null && it.width > 0 })
        // One icon per marked place, in the points source's order.
        assertEquals(listOf("fa-landmark", "fa-church", "fa-landmark", "fa-landmark", "fa-monument", "fa-church"), view.icons())
        // on a route map, its places show a route's colour (a place on two routes, the first route's)
        val route = routeMap()
        scenario.onActivity { host.screenshot(it, File("target/map-route.png")) }
        // The icon list is the failure message; the route colour "e6194b" must appear, and each
        // icon must resolve to a registered image.
        assertTrue(route.icons().toString(), "e6194b" in route.icons() && route.icons().all { route.images()[it] != null })
    }

    @Test
    fun clusterTapZoomsInToItsPlaces() {
        home()
        val view = homeMap()
        val vm = model(MapScreenViewModel::class.java)
        // at zoom 10 all places are one cluster, at their mean position
        val places = view.ids().map { vm.at(it) }
        // The cluster centre is the plain average of the places' longitudes and latitudes.
        val middle = Point.fromLngLat(places.map { it.longitude() }.average(), places.map { it.latitude() }.average())
        view.mapboxMap.setCamera(CameraOptions.Builder().center(middle).zoom(10.0).build())
        view.tap(middle)
        // A zoom above 11 shows that the tap on the cluster zoomed in from zoom 10.
        settle { view.mapboxMap.cameraState.zoom > 11.0 }
    }

    @Test
    fun myLocationCentresTheMapOnTheUser() {
        home(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val view = homeMap()
        val locations = app.getSystemService(LocationManager::class.java)
        // The GPS provider is enabled before the location button is tapped, so the simulated fix
        // below can reach the app.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        tap(IconRegistry.currentLocation)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.42; longitude = 29.28; time = System.currentTimeMillis() })
        // Waits for the exact longitude, then compares the latitude within 1e-9.
        settle { view.mapboxMap.cameraState.center.longitude() == 29.28 }
        assertEquals(45.42, view.mapboxMap.cameraState.center.latitude(), 1e-9)
    }

    @Test
    fun theMapAsksForTheLocationOnlyWhileItIsNotGranted() {
        home(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        homeMap()
        // While the permissions are granted, the home map shows no location dialog.
        assertFalse(shown(asks))
        // Once the permissions are denied, the route map opened next must ask for them again.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        routeMap()
        settle { shown(asks) }
        tap("Not now")
        settle { !shown(asks) }
    }

    @Test
    fun routeMapDrawsItsLineAndAudioZones() {
        home()
        val view = routeMap()
        assertEquals(1, view.features(MapSources.routes).size)
        // The route's places are marked in the order 104, 102, 103, 101.
        assertEquals(listOf(104, 102, 103, 101), view.ids())
        assertEquals(4, view.features(MapSources.audioZones).size)
        assertNotNull(view.mapboxMap.style!!.getLayer(MapLayers.audioZones))
    }

    @Test
    fun eachShowOnMapSelectsAndCentresItsPlace() {
        home()
        val view = routeMap()
        val vm = model(RouteMapViewModel::class.java)
        // Each pair is a place id and the title its card shows.
        for ((id, title) in listOf(102 to "2. Cathedral of St. Aurel", 103 to "3. Old Fish Market")) {
            // the place's card opens its page, whose pin shows it on the map
            view.tap(vm.at(id))
            settle { shown(title) }
            compose.onNodeWithText(title, useUnmergedTree = true).performClick()
            settle { compose.onAllNodesWithContentDescription("content description").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("content description").performClick()
            // back on the route map, once the page has gone
            settle { entry().destination.route!!.startsWith("RouteDetails") && shown(title) &&
                compose.onAllNodesWithContentDescription("content description").fetchSemanticsNodes().isEmpty() }
            scenario.onActivity { host.screenshot(it, File("target/show-on-map-$id.png")) }
            // The place is selected in the view model, and the camera centres on its coordinates
            // within 1e-9.
            assertEquals(id, vm.currentState().selectedPlace?.id)
            assertEquals(vm.at(id).longitude(), view.mapboxMap.cameraState.center.longitude(), 1e-9)
            assertEquals(vm.at(id).latitude(), view.mapboxMap.cameraState.center.latitude(), 1e-9)
        }
    }
}

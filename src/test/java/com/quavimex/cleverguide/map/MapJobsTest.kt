package com.quavimex.cleverguide.map

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.api.ApiState
import app.guide.OfflineMapInitializer
import app.modules.DeviceContextProvider
import app.player.PlaybackState
import app.states.AudioBackgroundServiceState
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.quavimex.cleverguide.data.runPumping
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import mapconfig.MapLayers
import mapconfig.MapSources
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The home and route maps over the stub guide, and the offline map download. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapJobsTest {
    private val g = MapGraph()

    @After
    fun stop() = g.close()

    private fun MapView.features(source: String) = (mapboxMap.style!!.getSource(source) as GeoJsonSource).featureCollection!!.features()!!
    private fun MapView.ids() = features(MapSources.points).map { it.getNumberProperty("id").toInt() }
    private fun place(id: Int) = g.guides.getGuide().places.first { it.id == id }.let { Point.fromLngLat(it.longitude, it.latitude) }

    @Test
    fun placesBecomeClusteredFeaturesFilteredByCategory() {
        runBlocking { g.appContext.saveSelectedIds(listOf(1, 2, 3)) }
        val view = g.mapScreen().getMapView()!!
        assertEquals(true, (view.mapboxMap.style!!.getSource(MapSources.points) as GeoJsonSource).cluster)
        assertEquals(listOf(101, 102, 104, 105, 106, 107), view.ids())
        // the markets category (place 103) is switched on in the home map filter, the landmarks (101, 104, 105) off
        runBlocking { g.appContext.saveSelectedIds(listOf(2, 3, 4)) }
        idle()
        assertEquals(listOf(102, 103, 106, 107), view.ids())
    }

    @Test
    fun tapsSelectZoomAndDeselectAndAskBeforeSwitchingPlayingAudio() {
        runBlocking { g.appContext.saveSelectedIds(listOf(1, 2, 3, 4, 5)) }
        val vm = g.mapScreen()
        val view = vm.getMapView()!!
        view.tap(place(104))
        assertEquals("4. Town Hall Square", vm.currentState().selectedPlace!!.title)
        view.tap(x = 2.0, y = 2.0)
        assertEquals(null, vm.currentState().selectedPlace)
        // audio of the selected place plays: a tap on another marker raises the switch dialog first
        view.tap(place(104))
        g.serviceContext.updateState(AudioBackgroundServiceState(604, state = PlaybackState.PLAYING))
        idle()
        view.tap(place(102))
        assertEquals(true, vm.currentState().openAudioStopConfirmationDialog)
        assertEquals(104, vm.currentState().selectedPlace!!.id)
        vm.confirmPlaceSwitch()
        idle()
        assertEquals(102, vm.currentState().selectedPlace!!.id)
        assertEquals(false, vm.currentState().isPlaying)
        // a tap on a cluster (at zoom 10 all places are one, at their mean position) zooms in to its places
        val places = g.guides.getGuide().places
        val middle = Point.fromLngLat(places.map { it.longitude }.average(), places.map { it.latitude }.average())
        view.mapboxMap.setCamera(CameraOptions.Builder().center(middle).zoom(10.0).build())
        view.tap(middle)
        assertTrue(view.mapboxMap.cameraState.zoom > 14.0)
    }

    @Test
    fun myLocationCentresCameraAndStyleFollowsThemeWithOneClickListener() {
        shadowOf(g.context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        runBlocking { g.appContext.saveSelectedIds(listOf(1, 2, 3, 4, 5)) }
        val vm = g.mapScreen()
        val view = vm.getMapView()!!
        assertEquals("mapbox://styles/mapbox/outdoors-v12", view.mapboxMap.style!!.styleURI)
        vm.enableLocationTracking()
        idle()
        val locations = g.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.42; longitude = 29.28; time = System.currentTimeMillis() }
        shadowOf(locations).simulateLocation(here)
        idle()
        assertEquals(29.28, view.mapboxMap.cameraState.center.longitude(), 1e-9)
        assertEquals(45.42, view.mapboxMap.cameraState.center.latitude(), 1e-9)
        runBlocking { g.theme.saveTheme(1) }
        idle()
        assertEquals("mapbox://styles/mapbox/dark-v11", view.mapboxMap.style!!.styleURI)
        // the reload added no second click listener, and a marker tap selects
        assertEquals(1, view.mapboxMap.clickListeners.size)
        view.tap(place(104))
        assertEquals(104, vm.currentState().selectedPlace!!.id)
    }

    @Test
    fun routeMapShowsItsLineAndAudioZones() {
        val view = g.routeMap(201).getMapView()!!
        assertEquals(1, view.features(MapSources.routes).size)
        assertEquals(listOf(104, 102, 103, 101), view.ids())
        assertEquals(4, view.features(MapSources.audioZones).size)
        assertNotNull(view.mapboxMap.style!!.getLayer(MapLayers.audioZones))
    }

    @Test
    fun offlineMapDownloadReportsProgressAndSuccess() {
        val cm = g.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val offline = OfflineMapInitializer(g.appContext, g.network, g.prefs, g.popups, g.guides, DeviceContextProvider.provideDeviceContext(g.context))
        var started = false
        val states = runPumping { offline.prepareOfflineMap(this) { started = true }!!.toList() }
        assertTrue(started)
        assertTrue(states.dropLast(1).all { it is ApiState.Progress })
        assertEquals(1f, (states[states.size - 2] as ApiState.Progress).progress)
        assertEquals(ApiState.Success, states.last())
    }
}

package com.quavimex.cleverguide.map

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.runtime.snapshots.Snapshot
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore
import app.background.BackgroundManager
import app.background.BackgroundServiceContextProvider
import app.download.GuideRepository
import app.download.RemoteDataManager
import app.guide.*
import app.helpers.PreferenceHelper
import app.map.audio.RouteMapViewModel
import app.map.player.MapScreenViewModel
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.quavimex.cleverguide.data.DataGraph
import com.quavimex.cleverguide.data.runPumping
import java.io.File
import java.lang.reflect.Proxy
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.GlobalScope
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The map view models' services as AppComponent joins them, over the stub guide installed as the data tests do. */
class MapGraph {
    val server = StubServer().start().useForApp()
    val data = DataGraph().apply { appContext.setQuery("ru") }
    val context = data.context
    val prefs = data.prefs
    val appContext = data.appContext
    val files = FileStorage(context, StringXorDecoder(), appContext)
    val guides = GuideRepository(files, prefs).also {
        val folder = File(context.filesDir, "4006.ru").apply { mkdirs() }
        val archive = File(context.filesDir, "4006.ru.v2.zip").apply { writeBytes(URL("${server.baseUrl}/app/guides/4006.ru.v2.zip").readBytes()) }
        runPumping { RemoteDataManager(StringXorDecoder()).loadArchive(archive, null, folder.path, this, false) {} }
        appContext.setQuery("ru") // again, in case the store's first load came after the first setQuery
    }
    val analytics = AnalyticsService(appContext, guides)
    val resources = LocalizedResources(context, appContext)
    val popups = PopupController(resources, appContext, analytics)
    val network = NetworkChecker(context, popups)
    val serviceContext = BackgroundServiceContextProvider()
    // AppComponent hands the map view models PlaybackController here; it compiles only with BackgroundService, which
    // needs the app class, so until then a BackgroundManager that does nothing stands in. When it compiles:
    // PlaybackController(serviceContext, context, AdManager(guides, AdManager2(context, appContext, guides), appContext, analytics,
    //     network, popups), resources, BackgroundDispatcher(prefs, guides), prefs, VoiceCatalog(prefs), guides, appContext, files, popups, network)
    val playback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BackgroundManager::class.java)) { _, _, _ -> null } as BackgroundManager
    val locations = LocationRepository(SharedLocationManager(context, GlobalScope))
    val locationService = LocationService(context, GpsGeofenceDelegate(serviceContext, guides, playback, analytics, RouteSelection(), prefs), locations)
    val directions = DirectionsLauncher(appContext, resources, popups, NavigationLauncher(context, locationService, popups, resources),
        RouteLauncher2(context, locationService, popups, resources), RouteLauncher(context, locationService, popups, resources), analytics)
    val navigator = NavigationController()
    val theme = PreferenceHelper(prefs)
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { appContext.filterState.value = it }

    /** The view models made here, cleared (as their screen's store would) when the test ends. */
    private val store = ViewModelStore()

    fun mapScreen() = MapScreenViewModel(guides, LocationPermissionManager(locations), files, playback, prefs, SavedStateHandle(), appContext,
        navigator, serviceContext, ShowOnMapContext(), PlaceLookup(guides, appContext), RouteCatalog(guides, appContext), directions, analytics,
        PlaceIdStore(prefs), RouteSelection(), theme).also { store.put("map", it); idle() }

    fun routeMap(routeId: Int) = RouteMapViewModel(SavedStateHandle(mapOf("routeId" to routeId)), guides, LocationPermissionManager(locations), files,
        playback, prefs, appContext, navigator, serviceContext, ShowOnMapContext(), PlaceLookup(guides, appContext), RouteCatalog(guides, appContext),
        directions, analytics, RouteSelection(), PlaceIdStore(prefs), theme).also { store.put("route", it); idle() }

    fun close() { store.clear(); idle(); data.close(); server.close() }
}

/**
 * Lets the main looper run what falls due within the next 300 ms (style loads, view model coroutines), and applies the
 * state writes made outside a composition, as the app's snapshot manager does.
 */
fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Snapshot.sendApplyNotifications(); Thread.sleep(30) }

/** A tap on the map view at [point] (or at the pixel [x], [y]). */
fun MapView.tap(point: Point? = null, x: Double = 1.0, y: Double = 1.0) {
    val at = point?.let { mapboxMap.pixelForCoordinate(it) }
    val time = SystemClock.uptimeMillis()
    onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, (at?.x ?: x).toFloat(), (at?.y ?: y).toFloat(), 0))
    idle()
}

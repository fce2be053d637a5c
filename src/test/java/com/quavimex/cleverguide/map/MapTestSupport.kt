package com.quavimex.cleverguide.map

import android.view.MotionEvent
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import app.map.audio.RouteMapViewModel
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.icons.FaIconType
import app.main.MainViewModel
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.Host
import com.quavimex.cleverguide.ui.main.MainActivity
import map.BaseMapViewModel
import mapconfig.MapSources
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The app started from its manifest over the stub server, with the main guide downloaded, driven by taps. */
@Config(qualifiers = "w360dp-h800dp")
abstract class AppOnHome {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = StubServer().start().useForApp()
    val app = ApplicationProvider.getApplicationContext<CleverGuideApp>()
    val host = Host(app, compose).apply { online() }
    lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun stop() = server.close()

    /** Starts the app on Home with the main guide downloaded and [permissions] granted. */
    fun home(vararg permissions: String) {
        shadowOf(app).grantPermissions(*permissions)
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { host.downloadMainGuide(it) } }
        settle { "Map" in host.visibleText() }
    }

    /** A tap on the text [text] (or, when none is just that, the first text that holds it). */
    fun tap(text: String) {
        val exact = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        compose.onAllNodesWithText(text, substring = !exact).onFirst().performClick()
        run(800)
    }

    fun tap(icon: FaIconType) {
        compose.onNodeWithContentDescription(icon.glyph.toString()).performClick()
        run(800)
    }

    /**
     * [Host.pump] that also applies the state writes made outside a composition, as the app's snapshot manager does (in a
     * later test of the same process it is bound to an earlier test's looper).
     */
    fun settle(done: () -> Boolean) = host.pump { Snapshot.sendApplyNotifications(); done() }

    /** Lets the app run for [millis] of real time. */
    fun run(millis: Long) = System.currentTimeMillis().let { start -> settle { System.currentTimeMillis() - start > millis } }

    fun shown(text: String) = text in host.visibleText()

    /** The view model of [type] that the current screen got from the app. */
    fun <T : ViewModel> model(type: Class<T>): T {
        settle { entry().viewModelStore.keys().any { it.endsWith(type.name) } }
        return ViewModelProvider(entry())[type]
    }

    /** The navigation entry on screen. */
    fun entry(): NavBackStackEntry {
        var entry: NavBackStackEntry? = null
        scenario.onActivity { entry = ViewModelProvider(it)[MainViewModel::class.java].navController.value!!.currentBackStackEntry }
        return entry!!
    }

    /** Routes tab, the card of the first route (above its title), its Map tab: the route map's view model. */
    fun routeMapModel(): RouteMapViewModel {
        tap("Routes")
        compose.onNodeWithText("2. Old Town Walk").performTouchInput { click(Offset(width / 2f, -40f)) }
        settle { shown("Old Town Walk") }
        tap("Map")
        return model(RouteMapViewModel::class.java)
    }

    /** The map view of [vm], once it marks its places. */
    fun shownMap(vm: BaseMapViewModel): MapView = vm.getMapView()!!.also { view -> settle { view.ids().isNotEmpty() } }

    /** A tap on the map at [point] (or at the view's pixel [x], [y]), through the window. */
    fun MapView.tap(point: Point? = null, x: Double = 2.0, y: Double = 2.0) {
        val at = point?.let { mapboxMap.pixelForCoordinate(it) }
        val window = IntArray(2).also { getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, 0, action, window[0] + (at?.x ?: x).toFloat(), window[1] + (at?.y ?: y).toFloat(), 0)
            scenario.onActivity { it.window.decorView.dispatchTouchEvent(event) }
        }
        run(500)
    }

    fun MapView.features(source: String) = (mapboxMap.style?.getSource(source) as GeoJsonSource?)?.featureCollection?.features().orEmpty()

    /** The ids of the places the map marks. */
    fun MapView.ids() = features(MapSources.points).map { it.getNumberProperty("id").toInt() }

    /** Where place [id] of this map's guide lies. */
    fun BaseMapViewModel.at(id: Int): Point = getGuide().places.first { it.id == id }.let { Point.fromLngLat(it.longitude, it.latitude) }
}

package com.quavimex.cleverguide.home

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import app.guide.PlaceLookup
import app.guide.RouteCatalog
import app.guide.RouteSelection
import app.guide.ShowOnMapContext
import app.guide.SolidIconMap
import app.homemap.filter.HomeMapFilterScreen
import app.homemap.filter.HomeMapFilterViewModel
import app.map.audio.RouteMapViewModel
import app.ui.filter.RouteMapFilterScreen
import app.ui.filter.RouteMapFilterViewModel
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import mapconfig.MapSources
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 5: the home map filter's categories and the route map filter's switch are saved, and the maps follow them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapFiltersTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { HomeGraph(rule.activity).installOnWifi() }

    @After
    fun stop() = g.close()

    // The marker ids on the map, once its style is loaded.
    private fun MapView.ids() = (mapboxMap.style?.getSource(MapSources.points) as GeoJsonSource?)?.featureCollection?.features()
        ?.map { it.getNumberProperty("id").toInt() }

    @Test
    fun homeMapMarkersFollowTheSavedCategories() {
        // the guide download selects the categories of the default groups (1-3)
        runBlocking { g.appContext.saveSelectedIds(listOf(1, 2, 3)) }
        val map = g.mapScreen().getMapView()!!
        val vm = HomeMapFilterViewModel(g.navigator, g.guides, g.appContext, SolidIconMap().apply { registerSolidGlyphs() }, g.analytics)
        rule.setContent { g.Screen(vm) { HomeMapFilterScreen() } }
        rule.settle { map.ids() == listOf(101, 102, 104, 105, 106, 107) }
        rule.onNodeWithText("Markets").performClick()
        rule.onNodeWithText("Landmarks").performClick()
        rule.settle { g.appContext.selectedIds() == listOf(2, 3, 4) && map.ids() == listOf(102, 103, 106, 107) }
    }

    @Test
    fun routeMapShowsOtherPlacesWhenTheSwitchIsOn() {
        val route = RouteMapViewModel(SavedStateHandle(mapOf("routeId" to 201)), g.guides, g.permissions, g.files, g.playback, g.prefs,
            g.appContext, g.navigator, g.serviceContext, ShowOnMapContext(), PlaceLookup(g.guides, g.appContext),
            RouteCatalog(g.guides, g.appContext), g.directions, g.analytics, RouteSelection(), g.likes, g.theme).getMapView()!!
        val vm = RouteMapFilterViewModel(g.prefs, g.navigator, g.analytics)
        rule.setContent { g.Screen(vm) { RouteMapFilterScreen() } }
        rule.settle { route.ids() == listOf(104, 102, 103, 101) }
        rule.onNode(isToggleable()).performClick()
        rule.settle { route.ids()?.size == 8 }
        rule.onNode(isToggleable()).performClick()
        rule.settle { route.ids()?.size == 4 }
        assertEquals(false, vm.enabledState.value)
    }
}

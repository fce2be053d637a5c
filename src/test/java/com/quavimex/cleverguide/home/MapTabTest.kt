package com.quavimex.cleverguide.home

import android.app.Application
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.icons.IconRegistry
import app.map.player.MapRoute
import com.mapbox.geojson.Point
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 4: a marker tap on the map tab opens the place's card, whose like is kept and whose body opens the place. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapTabTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { HomeGraph(rule.activity).installOnWifi() }

    @After
    fun stop() = g.close()

    @Test
    fun markerOpensTheCardWhichLikesAndOpensThePlace() {
        runBlocking { g.appContext.saveSelectedIds(listOf(1, 2, 3)) }
        val vm = g.mapScreen()
        rule.setContent { g.Screen(vm) { MapRoute() } }
        val map = vm.getMapView()!!
        rule.settle { map.mapboxMap.style != null }
        val place = g.guides.getGuide().places.first { it.id == 104 }
        val at = map.mapboxMap.pixelForCoordinate(Point.fromLngLat(place.longitude, place.latitude))
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x.toFloat(), at.y.toFloat(), 0))
        rule.onNodeWithText("4. Town Hall Square").assertExists()
        rule.onNodeWithContentDescription(IconRegistry.disabledIcon.glyph.toString()).performClick()
        rule.settle { g.likes.getIds() == listOf(104) }
        rule.onNodeWithContentDescription(IconRegistry.enabledIcon.glyph.toString()).assertExists()
        rule.onNodeWithText("4. Town Hall Square", useUnmergedTree = true).performClick()
        assertEquals("PlaceDetails/104", g.routes.last())
    }
}

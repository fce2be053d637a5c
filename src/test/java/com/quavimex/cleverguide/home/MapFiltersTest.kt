package com.quavimex.cleverguide.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import app.icons.IconRegistry
import app.map.player.MapScreenViewModel
import com.quavimex.cleverguide.map.AppOnHome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The home map filter's categories and the route map filter's switch, and the maps that follow them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapFiltersTest : AppOnHome() {
    private fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        run(800)
    }

    @Test
    fun homeMapMarksThePlacesOfTheCategoriesPickedInItsFilter() {
        home()
        tap("Map")
        val view = shownMap(model(MapScreenViewModel::class.java))
        // the guide download picks the categories of the default groups (1-3)
        settle { view.ids() == listOf(101, 102, 104, 105, 106, 107) }
        tap(IconRegistry.filter)
        tap("Markets")
        tap("Landmarks")
        back()
        settle { view.ids() == listOf(102, 103, 106, 107) }
    }

    @Test
    fun routeMapMarksTheOtherPlacesWhileItsSwitchIsOn() {
        // location granted: the map asks for nothing
        home(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val view = shownMap(routeMapModel())
        assertEquals(listOf(104, 102, 103, 101), view.ids())
        // the filter button, at the end of the top bar
        val buttons = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Role))
        buttons[buttons.fetchSemanticsNodes().indexOfLast { it.boundsInRoot.top < 50f }].performClick()
        run(800)
        compose.onNode(isToggleable()).performClick()
        back()
        settle { view.ids().size == 8 }
    }
}

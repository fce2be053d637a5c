package com.quavimex.cleverguide.home

import app.icons.IconRegistry
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.map.player.MapScreenViewModel
import com.quavimex.cleverguide.map.AppOnHome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 4: a marker tap on the map tab opens the place's card, an empty tap closes it, its like is kept and its body opens the place. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapTabTest : AppOnHome() {
    @Test
    fun markerOpensTheCardWhichLikesAndOpensThePlace() {
        home()
        tap("Map")
        val vm = model(MapScreenViewModel::class.java)
        val view = shownMap(vm)
        view.tap(vm.at(104))
        settle { shown("4. Town Hall Square") }
        view.tap(x = 2.0, y = 2.0)
        settle { !shown("4. Town Hall Square") }
        view.tap(vm.at(104))
        settle { shown("4. Town Hall Square") }
        tap(IconRegistry.disabledIcon)
        // the like is kept: the card shows it when opened again
        view.tap(x = 2.0, y = 2.0)
        view.tap(vm.at(104))
        settle { compose.onAllNodesWithContentDescription(IconRegistry.enabledIcon.glyph.toString()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("4. Town Hall Square", useUnmergedTree = true).performClick()
        settle { entry().destination.route!!.startsWith("PlaceDetails") }
        assertEquals("PlaceDetails" to 104, entry().destination.route!!.substringBefore('/') to entry().arguments!!.getInt("placeId"))
    }
}

package com.quavimex.cleverguide.home

import android.view.View
import android.view.ViewGroup
import app.icons.IconRegistry
import androidx.compose.ui.test.hasText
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

/** A marker tap on the map tab opens the place's card, an empty tap closes it, its like is kept and its body opens the place. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapTabTest : AppOnHome() {
    @Test
    fun markerOpensTheCardWhichLikesAndOpensThePlace() {
        home()
        tap("Map")
        val vm = model(MapScreenViewModel::class.java)
        val view = shownMap(vm)
        // the map fills the space above the bottom bar: it ends where the bar starts
        val y = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        val bottom = y(view) - y(view.rootView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)) + view.height
        assertEquals(compose.onAllNodes(hasText("Home")).fetchSemanticsNodes().single().boundsInRoot.top, bottom.toFloat(), 1f)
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

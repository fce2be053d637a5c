package com.quavimex.cleverguide.home

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.home.LikedPlacesScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 3: the places tab lists all and liked places and sorts them through its sheet (its search: HomeScreenTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlacesTabTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { HomeGraph(rule.activity).installOnWifi() }

    @After
    fun stop() = g.close()

    @Test
    fun allAndLikedPlacesSortAndSearch() {
        val vm = g.places()
        rule.setContent { g.Screen(vm) { LikedPlacesScreen() } }

        // the location is asked for, for the distance sort; the user declines
        rule.onNodeWithText("Not now").performClick()
        rule.onNodeWithText("Harbour Lighthouse").assertExists()
        rule.onNodeWithText("Favourites (0)").performClick()
        rule.onNodeWithText("No saved places yet").assertExists()
        g.likes.add(104)
        rule.settle { vm.likedPlaces.value.size == 1 }
        rule.onNodeWithText("Town Hall Square").assertExists()
        rule.onNodeWithText("Favourites (1)").assertExists()

        // sort all places by name, descending
        rule.onNodeWithText("All places (8)").performClick()
        rule.onNodeWithText("Default \u2191").performClick()
        rule.onNodeWithText("Name").performClick()
        rule.onNodeWithText("Ascending").performClick()
        rule.onNodeWithText("APPLY").performClick()
        rule.settle { vm.uiStateFlow.value.places.first().name == "Town Hall Square" }
        rule.onNodeWithText("Town Hall Square").assertExists()
    }
}

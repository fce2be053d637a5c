package com.quavimex.cleverguide.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.icons.IconRegistry
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The home screen's tabs switch, and its top bar opens the settings and the map filter (its search: PlacesTabTest). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val user = AppDriver(compose)

    @After
    fun stop() = user.close()

    @Test
    fun tabsSwitchAndTopBarOpensSettingsAndMapFilter() {
        user.home().see("Valmora", "A small harbour town with an old walled centre.")
        user.tap(IconRegistry.settings)
        user.see("Offline map")
        user.back()
        user.expect("Home alone") { "Offline map" !in user.shown() }
        user.tap("Routes")
        user.see("1. Town and Bay")
        // the map tab's bar has the category filter (the guide has categories)
        user.tap("Map")
        user.tap(IconRegistry.filter)
        user.see("Sights", "Landmarks")
        user.back()
        user.expect("the map tab") { "Sights" !in user.shown() && "Map" in user.shown() }
    }
}

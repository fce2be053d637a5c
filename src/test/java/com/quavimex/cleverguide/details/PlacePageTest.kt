package com.quavimex.cleverguide.details

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.icons.IconRegistry
import com.quavimex.cleverguide.home.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The place page, opened by a tap on a place of the Places tab, and its actions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlacePageTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val user = AppDriver(compose)

    @After
    fun stop() = user.close()

    @Test
    fun placePageActions() {
        // location allowed, with a fix, so that the directions start from here
        shadowOf(user.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(user.app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.42; longitude = 29.28 })
        user.home().tap("Places")
        user.expect("the tab alone") { "Valmora" !in user.shown() }
        user.tap("Harbour Lighthouse")
        user.see("White tower at the end of the mole.", "Sunset boat trip")

        // Directions: the transport chooser, then the first navigator app gets the route
        user.tap(IconRegistry.navigation)
        user.see("On foot", "By car", "By public transport")
        user.tap("On foot")
        user.expect("the navigator app") { shadowOf(user.app).peekNextStartedActivity() != null }
        assertEquals("yandexmaps", shadowOf(user.app).nextStartedActivity.data!!.scheme)
        // A tour of the strip opens its page
        user.tap("Sunset boat trip")
        user.see("See the town from the water as the sun goes down.", "Book")
        user.back()
        // the page's back returns to the tab
        user.expect("the place page alone") { "Book" !in user.shown() }
        user.tap(IconRegistry.back)
        user.expect("the tab alone") { "All places (8)" in user.shown() && "Sunset boat trip" !in user.shown() }
        // Show on map: the page closes and the map tab shows the place's card
        user.tap("Harbour Lighthouse")
        user.tap(hasContentDescription("content description") and hasClickAction() and !hasText("Harbour Lighthouse"))
        user.see("1. Harbour Lighthouse")
    }
}

/*
 * Drives the Places tab through an AppDriver built on an empty compose rule, checking the grid's
 * order, the sort sheet, search filtering, location-based distances and favourites. Each test
 * reaches the tab through openPlaces, which taps the tab, may dismiss the location dialog, and
 * waits until Home's text is gone. first compares the shown texts right after the first two with
 * the expected number, name and optional distance. sort taps the sheet's texts in order and then
 * APPLY, and stop closes the driver after every test.
 */
package com.quavimex.cleverguide.home

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import app.icons.IconRegistry
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Places tab, reached by its bottom tab on Home, and its jobs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlacesTabTest {
    /**
     * An empty rule launches no activity of its own; it is handed to the driver, and the tests
     * also query its nodes directly.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val user = AppDriver(compose)

    /**
     * Runs after every test, so each test leaves no open driver behind.
     */
    @After
    fun stop() = user.close()

    /** Home, then the Places tab, whose location dialog (shown while the app lacks the permission) is answered "Not now" when [decline]. */
    private fun openPlaces(decline: Boolean = true) = user.home().apply {
        tap("Places")
        // With decline false the dialog stays open, so the caller can answer it, for example with
        // Allow.
        if (decline) tap("Not now")
        // The "Not now" check applies only when declining; with decline false the dialog may still
        // be shown when this wait ends.
        expect("the tab alone") { "Valmora" !in shown() && "All places (8)" in shown() && !(decline && "Not now" in shown()) }
    }

    /** The first place of the grid as shown: its number, name and, with a location, its distance. */
    private fun first(vararg texts: String) = user.expect(texts.toList()) { user.shown().drop(2).take(texts.size) == texts.toList() }

    /**
     * Each text is tapped in order and APPLY is tapped last; the wait ends once APPLY is no longer
     * shown.
     */
    private fun sort(vararg taps: String) {
        taps.forEach { user.tap(it) }
        user.tap("APPLY")
        user.expect("the sheet closed") { "APPLY" !in user.shown() }
    }

    @Test
    fun tabShowsAllAndFavouriteCountsAndTheGuidesPlaces() {
        openPlaces()
        user.see("All places (8)", "Favourites (0)")
        first("1", "Harbour Lighthouse")
        // Scrolls the scrollable grid that holds the first place to index 1, bringing the second
        // place into view.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Harbour Lighthouse"))).performScrollToIndex(1)
        user.see("2", "Cathedral of St. Aurel")
    }

    @Test
    fun sortSheetReordersTheGridAndDistanceWithoutALocationKeepsTheOrder() {
        openPlaces()
        // Without a location fix, the distance sort leaves place 1 first and only changes the sort
        // label.
        sort("Default \u2191", "Distance")
        first("1", "Harbour Lighthouse", "Distance \u2191")
        sort("Distance \u2191", "Name", "Ascending")
        // With name ascending, place 4 comes first and the label reads "Name ↓".
        first("4", "Town Hall Square", "Name \u2193")
    }

    @Test
    fun allowedLocationShowsDistancesAndTheDistanceSortFollowsThem() {
        // The dialog is kept open so that the permission request itself can be answered below.
        openPlaces(decline = false)
        user.see("Allow access to your location to sort the places by distance.")
        user.tap("Allow")
        // a search is open while the answer comes: the list keeps to it
        user.tap(IconRegistry.clearFilter)
        compose.onNode(hasSetTextAction()).performTextInput("gate")
        first("6", "Salt Gate")
        // the system grants the request; all it has is an old fix, far away
        val gps = shadowOf(user.app.getSystemService(LocationManager::class.java))
        user.activity {
            val request = shadowOf(it).lastRequestedPermission
            assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
            // Grants every permission in the last request, not only the fine location checked
            // above.
            shadowOf(user.app).grantPermissions(*request.requestedPermissions)
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                // 600_000_000_000 ns is 600 s, so this fix is ten minutes old.
                latitude = 45.0; longitude = 29.0; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() - 600_000_000_000 })
            // Reports every requested permission as granted, as the system would after the user
            // agrees.
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        // the app asks for a current fix; the GPS gives one a few metres from Salt Gate
        user.expect("a location request") { gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // This fix carries the current elapsed-realtime time, so it counts as a fresh reading.
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.4191; longitude = 29.2826; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        first("6", "Salt Gate", "11 m")
        // The search text "gate" still filters the list after the location arrives.
        user.expect("only the match") { "Harbour Lighthouse" !in user.shown() }
        user.tap(IconRegistry.clear)
        // Once the search is cleared, the default order returns, now with distances shown.
        first("1", "Harbour Lighthouse", "742 m")
        sort("Default \u2191", "Distance")
        // The distance sort now moves the nearest place, Salt Gate at 11 m, to the front.
        first("6", "Salt Gate", "11 m")
    }

    @Test
    fun aPlaceOpensItsPageWhoseLikeAddsItToFavouritesAndRemovesIt() {
        // location allowed, so the tab asks for nothing each time it shows
        shadowOf(user.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // No dialog appears here, and with decline false openPlaces does not wait for one to
        // close.
        openPlaces(decline = false)
        user.tap("Favourites (0)")
        user.see("No saved places yet")
        user.tap("All places (8)")
        // The first pass likes the place and the second unlikes it, so the favourites count goes 0
        // → 1 → 0.
        for (like in listOf(true, false)) {
            user.tap("Harbour Lighthouse")
            user.see("White tower at the end of the mole.", "Sunset boat trip")
            // the like is below the tours
            compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("White tower at the end of the mole."))).performTouchInput { swipeUp() }
            // Advances the test clock by 2000 ms so the swipe's scroll settles before the icon is
            // tapped.
            compose.mainClock.advanceTimeBy(2000)
            // The disabled icon is shown while the place is not liked, and the enabled icon after
            // it is liked.
            user.tap(if (like) IconRegistry.disabledIcon else IconRegistry.enabledIcon)
            user.back()
            user.expect("the tab alone") { "White tower at the end of the mole." !in user.shown() }
            user.tap(if (like) "Favourites (1)" else "Favourites (0)")
            user.see(if (like) "Harbour Lighthouse" else "No saved places yet")
        }
    }

    @Test
    fun placesActionOpensTheSearchWhoseTextFiltersByName() {
        openPlaces()
        user.tap(IconRegistry.clearFilter)
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("gate")
        first("6", "Salt Gate")
        field.performTextReplacement("harbourx")
        // "harbourx" matches no place name, so neither known place may remain.
        user.expect("no places") { user.shown().none { it == "Salt Gate" || it == "Harbour Lighthouse" } }
        user.tap(IconRegistry.clear)
        first("1", "Harbour Lighthouse")
        user.see("CleverGuide")
    }
}

package com.quavimex.cleverguide.screens

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.PowerManager
import android.os.SystemClock
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.icons.FaIconType
import app.icons.IconRegistry
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.Host
import com.quavimex.cleverguide.R
import com.quavimex.cleverguide.ui.main.MainActivity
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer

/**
 * The route screen (Routes tab → a route's card), its search and the scheduled update, in the app as it
 * starts from the manifest, over the stub server. One class a job, so that each
 * runs in a process of its own (the app's GlobalScope work of one run does not reach the next).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
abstract class RouteScreens {
    @get:Rule
    val compose = createEmptyComposeRule()
    protected var server = StubServer().start().useForApp()
    protected val app = ApplicationProvider.getApplicationContext<CleverGuideApp>()
    protected val host = Host(app, compose).apply { online() }
    protected val gps = shadowOf(app.getSystemService(LocationManager::class.java))
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun stop() = server.close()

    protected fun shown(text: String) = host.visibleText().any { text in it }
    protected fun tap(text: String) {
        try { host.pump { shown(text) } } catch (e: IllegalStateException) { dump("no-$text"); throw e }
        compose.onAllNodesWithText(text)[0].performClick()
        host.run(1000) // to the end of the screen's transition
    }
    protected fun tap(id: Int) = tap(app.getString(id))
    protected fun glyph(icon: FaIconType) = compose.onAllNodesWithContentDescription(icon.glyph.toString())[0]
    protected fun dump(label: String) {
        println("---- $label: " + host.visibleText())
        scenario.onActivity { host.screenshot(it, File("target/screens/$label.png")) }
    }

    /** A GPS fix at [latitude], [longitude], as the system reports it. */
    protected fun fix(latitude: Double, longitude: Double) = gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude; it.longitude = longitude; it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })

    /** The system grants what the app asked for last. */
    protected fun grant() = scenario.onActivity {
        val request = shadowOf(it as Activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
    }

    /** Home with the main guide (GPS on, away from the zones), then the Routes tab. */
    protected fun openRoutes() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fix(45.4172, 29.2812)
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { host.downloadMainGuide(it) } }
        tap(R.string.tab_routes)
    }

    /** The route's card (its image above the title): the route's overview. */
    protected fun openRoute() {
        host.pump { shown("2. Old Town Walk") }
        compose.onAllNodesWithText("2. Old Town Walk")[0].performTouchInput { click(Offset(width / 2f, -40f)) }
        host.pump { shown("Paid tours on this route") && !shown("All routes") }
    }

    /** The middle of the overview's photo band, as drawn. */
    protected fun photoPixel(): Int {
        var pixel = 0
        scenario.onActivity {
            val root = it.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            pixel = bitmap.getPixel(root.width / 2, root.height / 4)
        }
        return pixel
    }
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class ScreensTest : RouteScreens() {
    @Test
    fun routeDownloadsShowsItsPhotosTheTourStartsAndStops() {
        openRoutes()
        openRoute()
        dump("overview")
        assertEquals(Color.WHITE, photoPixel())
        // the route's download; its photos show once they are on the device
        tap("Download")
        host.pump { shown(app.getString(R.string.permission_screen_result_denied_descr_2)) }
        host.pump { photoPixel() != Color.WHITE }
        dump("downloaded")
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        // the system's media player answers its duration before it has a source (Robolectric's needs one)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setDataSource(DataSource.toDataSource("none")) }
        // the first start: location permission, the power-saver popup (kept), then the map tab
        tap(R.string.permission_screen_result_denied_descr_2)
        dump("permission")
        tap("Allow")
        grant()
        host.pump { shown(app.getString(R.string.device_confirm_disagree)) }
        dump("power saver")
        tap(R.string.device_confirm_disagree)
        // the tour service runs and listens to the GPS
        host.pump { gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        dump("tour")
        // stopped from the overview; the service stops its location listening
        tap(R.string.tab_home)
        tap(R.string.permission_screen_result_denied_descr_3)
        host.pump { gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty() }
        // the second start takes the reward-ad path: the power-saver popup comes, the loading popup goes, the tour runs
        tap(R.string.permission_screen_result_denied_descr_2)
        tap(R.string.device_confirm_disagree)
        host.pump { gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() && !shown(app.getString(R.string.device_loading_content)) }
        assertTrue(ShadowLog.getLogsForTag("AdManager").any { it.msg.startsWith("showRouteStartRewardVideo calling, before showRewardedAd") })
    }
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class RouteSearchTest : RouteScreens() {
    @Test
    fun overviewSearchOpensTheSearchAndThePlacesListFiltersAndReverses() {
        openRoutes()
        openRoute()
        // the search icon opens the search from the overview, before the Places tab was ever shown
        glyph(IconRegistry.search).performClick()
        host.pump { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        dump("search")
        tap(R.string.tab_places)
        tap("Allow")
        grant()
        fix(45.4172, 29.2812) // the fix the app asks for
        host.pump { shown("522 m") }
        dump("places")
        val names = listOf("Town Hall Square", "Cathedral of St. Aurel", "Old Fish Market", "Harbour Lighthouse")
        val places = { host.visibleText().filter { it in names } }
        host.pump { places().take(3) == names.take(3) }
        glyph(IconRegistry.search).performClick()
        host.pump { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("market")
        host.pump { places() == listOf("Old Fish Market") }
        glyph(IconRegistry.clear).performClick()
        host.run(500)
        glyph(IconRegistry.placesAction).performClick()
        tap("OK")
        host.pump { places().take(3) == names.reversed().take(3) }
        dump("reversed")
    }
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class RouteUpdateTest : RouteScreens() {
    /** The stub server's data with the place [from] renamed [to], the model newer than the app's, prices in roubles. */
    private fun updatedData(from: String, to: String) = Files.createTempDirectory("update").toFile().also { dir ->
        File(dir, "guide.json").writeText(File("stubs/data/guide.json").readText().replace(from, to)
            .replaceFirst(Regex("\"updated\": \"[^\"]*\""), "\"updated\": \"2999-01-01 00:00\""))
        File(dir, "partners.json").writeText(File("stubs/data/partners.json").readText().replaceFirst("\"USD\"", "\"RUB\""))
    }

    @Test
    fun scheduledUpdateRenamesTheRoutesPlacesAndRefreshesTheCurrency() {
        openRoutes()
        openRoute()
        host.pump { shown("18 $") }
        tap(R.string.tab_places)
        host.pump { shown("Old Fish Market") }
        // the server has an update; the app starts again (in the same process) and fetches it
        server.close()
        server = StubServer(updatedData("Old Fish Market", "Fish Hall")).start().useForApp()
        val updates = { ShadowLog.getLogsForTag("RemoteDataManager").count { it.msg == "Verify is done" } }
        val before = updates()
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        host.pump { updates() > before }
        tap(R.string.tab_routes)
        openRoute()
        host.pump { shown("18 \u20bd") }
        tap(R.string.tab_places)
        host.pump { shown("Fish Hall") }
        dump("renamed")
    }
}

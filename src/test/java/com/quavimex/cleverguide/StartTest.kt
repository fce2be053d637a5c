/*
 * Drives MainActivity end to end under Robolectric with native graphics, against a stub server,
 * with Host playing the system: network online, started services run, and the main looper and
 * Compose clock advanced in small steps. The tests cover the first run through onboarding and the
 * guide download, a later run straight to Home, every route with its argument, back navigation and
 * recreation, memory events and a settings result, and the DI component building every view model
 * and service. Because Host switches off the Compose clock's auto-advance, time moves only through
 * host.run and host.pump. The scenario helpers read state on the main thread through onActivity.
 */
package com.quavimex.cleverguide

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.di.ActivityComponent
import app.download.ui.GuideLoader
import app.main.MainViewModel
import com.quavimex.cleverguide.android.services.BackgroundDownloadService
import com.quavimex.cleverguide.android.services.BackgroundService
import com.quavimex.cleverguide.ui.main.MainActivity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer

/** The start of the program (issues 6 and 10): first run, later run, routes, system events, DI. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Built with each test instance and closed in stop, so every test gets its own server.
     */
    private val server = StubServer().start().useForApp()
    private val app = ApplicationProvider.getApplicationContext<CleverGuideApp>()
    /**
     * Comes after the compose rule field because Host takes over that rule's clock in its
     * constructor.
     */
    private val host = Host(app, compose).apply { online() }

    @After
    fun stop() = server.close()

    /**
     * onActivity runs the block synchronously on the main thread; a block that returns null makes
     * the !! throw.
     */
    private fun <T> ActivityScenario<MainActivity>.get(block: (MainActivity) -> T): T {
        var result: T? = null
        onActivity { result = block(it) }
        return result!!
    }

    private fun ActivityScenario<MainActivity>.main() = get { ViewModelProvider(it)[MainViewModel::class.java] }

    /**
     * Null until the navigation controller has been set.
     */
    private fun ActivityScenario<MainActivity>.route() = main().navController.value?.currentBackStackEntry

    @Test
    fun firstRunShowsOnboardingAsksForNotificationsDownloadsTheGuideThenHome() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // One second lets the first frames compose before the welcome page is looked up.
        host.run(1000)
        compose.onNodeWithText("Welcome to CleverGuide").assertIsDisplayed()
        compose.onNodeWithText("Swipe to begin").performClick()
        host.run(1500)
        for (title in listOf("Places on the map", "Walk a route", "No internet on the way")) {
            compose.onNodeWithText(title).assertIsDisplayed()
            compose.onRoot().performTouchInput { swipeLeft() }
            host.run(1500)
        }
        // the last page: the terms and privacy links open their pages (the page beside it shows them too)
        compose.onNodeWithText("Download the guide").assertIsDisplayed()
        val links = compose.onAllNodesWithText("Terms of use", substring = true)
        // Both the visible pager page and its neighbour hold the links; the neighbour sits at a
        // negative x, so the first node whose left edge is not negative is the one on screen.
        val terms = links[links.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0f }]
        for ((label, url) in listOf("Terms of use" to "terms-of-use", "Privacy policy" to "privacy-policy")) {
            val layout = mutableListOf<TextLayoutResult>()
            // This semantics action fills the list with the text's layout, which gives the
            // on-screen position of each label inside the single text node.
            terms.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
            // Two characters past the label's start puts the click inside the label rather than on
            // its boundary.
            val box = layout[0].getBoundingBox(layout[0].layoutInput.text.indexOf(label) + 2)
            terms.performTouchInput { click(box.center) }
            host.run(200)
            // nextStartedActivity consumes the recorded intent, so each iteration sees only the
            // page opened by its own click.
            assertEquals("https://onboarding-app.example/$url", scenario.get { shadowOf(it as Activity).nextStartedActivity.dataString })
        }
        // the download asks for notifications first; the system dialog grants them
        compose.onNodeWithText("Download").performClick()
        host.run(500)
        compose.onNodeWithText("Allow").performClick()
        host.run(500)
        // Robolectric shows no system dialog, so the test reads the recorded request, grants the
        // permission on the app and then delivers the result as the system would; granting first
        // means a permission check inside the callback already sees it granted.
        scenario.onActivity {
            val request = shadowOf(it as Activity).lastRequestedPermission
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        val loader = scenario.get { ViewModelProvider(it)[GuideLoader::class.java] }
        val progress = mutableSetOf<Float>()
        // The done lambda also samples progress on every step, and the loop ends once the main
        // model reports the guide downloaded.
        host.pump { progress += loader.stateHolder.progress; scenario.main().guideDownloaded.value }
        // A value strictly between 0.01 and 1 shows that progress was reported while the download
        // ran, not only at its ends.
        assertTrue(progress.any { it > 0.01f && it < 1f })
        host.run(2000)
        assertEquals("Home", scenario.route()?.destination?.route)
    }

    @Test
    fun laterRunGoesStraightHomeAndTheSplashScreenGoes() {
        // The first launch downloads the guide and is closed by use; the second launch finds the
        // stored guide.
        ActivityScenario.launch(MainActivity::class.java).use { first -> first.onActivity { host.downloadMainGuide(it) } }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits until the main model's loading flag turns false.
        host.pump { !scenario.main().loadingFlow.value }
        // no pre-draw listener holds the first frame back any more
        assertFalse(scenario.get { it.window.decorView.viewTreeObserver.dispatchOnPreDraw() })
        host.run(500)
        assertEquals("Home", scenario.route()?.destination?.route)
        // No onboarding text may be in the tree at all, whether visible or off screen.
        assertEquals(0, compose.onAllNodes(androidx.compose.ui.test.hasText("Swipe to begin")).fetchSemanticsNodes().size)
    }

    @Test
    fun eachRouteOpensWithItsArgumentBackReturnsAndStateSurvivesRecreation() {
        val scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { host.downloadMainGuide(it) } }
        val routes = mapOf(
            "PlaceDetails/101" to ("placeId" to 101), "RoutePaidDetails/3" to ("partnerProductId" to 3),
            "RouteDetails/201" to ("routeId" to 201), "SubGuide/4007" to ("guideId" to 4007),
            "Settings" to null, "HomeMapFilter" to null, "RouteMapFilter" to null,
        )
        // Each route is opened from Home and left with back, so every iteration starts from the
        // same place.
        for ((route, argument) in routes) {
            scenario.main().navigator.navigateTo(route)
            host.run(500)
            val entry = scenario.route()!!
            // Only the part before the slash is compared, because the destination holds an
            // argument pattern where the navigated route holds the value.
            assertEquals(route.substringBefore('/'), entry.destination.route!!.substringBefore('/'))
            // Routes without arguments map to null; getInt gives 0 for a missing key, so a lost
            // argument also fails here.
            argument?.let { (name, value) -> assertEquals(value, entry.arguments!!.getInt(name)) }
            scenario.main().navigator.navigateBack()
            host.run(500)
            assertEquals("Home", scenario.route()?.destination?.route)
        }
        scenario.main().navigator.navigateTo("SubGuide/4008")
        host.run(500)
        // recreate destroys and rebuilds the activity; the argument 4008 must come back through
        // the restored back stack.
        scenario.recreate()
        host.run(500)
        assertEquals(4008, scenario.route()!!.arguments!!.getInt("guideId"))
        scenario.main().navigator.navigateBack()
        host.run(500)
        assertEquals("Home", scenario.route()?.destination?.route)
    }

    @Test
    fun memoryEventsAndSettingsResultsReachAnalyticsAndDeviceInfo() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.onTrimMemory(80); it.onLowMemory() }
        // The analytics calls are read back from the log under this tag, and each event is matched
        // by the start of its message.
        val events = ShadowLog.getLogsForTag("AppMetrica").map { it.msg }
        assertTrue(events.any { it.startsWith("reportEvent: OnTrimMemory") && "level=80" in it })
        assertTrue(events.any { it.startsWith("reportEvent: OnActivityLowMemory") })
        // the battery saver settings screen answers through the activity
        val answer = GlobalScope.async(kotlinx.coroutines.Dispatchers.Main, CoroutineStart.UNDISPATCHED) {
            scenario.main().deviceService.requestBatterySaverSettings()
        }
        scenario.onActivity {
            val asked = shadowOf(it as Activity).nextStartedActivityForResult
            // receiveResult hands RESULT_OK to the activity's result handling, which has to
            // complete the pending request; pump then turns the looper until the deferred
            // finishes.
            shadowOf(it as Activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        }
        host.pump { answer.isCompleted }
        assertEquals(true, answer.getCompleted())
    }

    /**
     * Loaded with Class.forName, so a renamed or moved view model fails the test with
     * ClassNotFoundException.
     */
    private val viewModels = listOf("app.main.MainViewModel", "dradezo.AudioPlayerViewModel", "app.download.ui.GuideLoader",
        "app.home.HomeViewModel", "app.home.list.HomeListViewModel", "app.partner.TourViewModel", "app.download2.DownloadViewModel",
        "app.ui.filter.RouteMapFilterViewModel", "app.homemap.filter.HomeMapFilterViewModel", "app.map.player.MapScreenViewModel",
        "app.map.audio.RouteMapViewModel", "app.settings.SettingsViewModel", "app.details.PaidRouteDetailsViewModel",
        "app.download2.OnboardingViewModel", "app.place.PlaceViewModel", "app.guide.places.GuidePlacesViewModel", "app.guide2.RoutePlacesViewModel",
        "app.batteryoptimization.BatteryViewModel", "map.NavigatorViewModel", "app.search.RouteScreenViewModel",
        "app.bridevia.RoutesViewModel", "app.guide.ui.SubGuideViewModel")

    @Test
    fun componentMakesEveryViewModelAndInjectsTheServices() {
        // Reading the field throws if injection never set it.
        assertTrue(app.analyticsService.toString().isNotEmpty())
        val scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { host.downloadMainGuide(it) } }
        // the arguments of each screen's route; the place page reads its optional routeId as text
        val arguments = Bundle().apply { putInt("partnerProductId", 3); putInt("routeId", 201); putInt("guideId", 4007) }
        val placeArguments = Bundle().apply { putInt("placeId", 101); putString("routeId", "201") }
        scenario.onActivity { activity ->
            val keys = (activity.generatedComponent() as ActivityComponent).viewModelKeys
            for (key in viewModels.map { Class.forName(it) }) {
                assertTrue(keys.containsKey(key))
                // DEFAULT_ARGS_KEY supplies the bundle these models read as their route arguments;
                // only PlaceViewModel gets routeId as text.
                val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
                    set(androidx.lifecycle.DEFAULT_ARGS_KEY, if (key.simpleName == "PlaceViewModel") placeArguments else arguments)
                }
                // A model the activity's store already holds, such as one created during the
                // download, is returned as is without these extras.
                val model = ViewModelProvider.create(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)[key as Class<androidx.lifecycle.ViewModel>]
                // The exact class is required, not a subclass.
                assertEquals(key, model.javaClass)
            }
        }
        // The services are only created, not started: onCreate is where their fields get injected.
        val download = Robolectric.buildService(BackgroundDownloadService::class.java).create().get()
        val playback = Robolectric.buildService(BackgroundService::class.java).create().get()
        assertTrue(download.remoteDataManager.toString().isNotEmpty() && download.deviceService.toString().isNotEmpty())
        assertTrue(playback.audioPlayer.toString().isNotEmpty() && playback.appContext.toString().isNotEmpty())
        Log.i("StartTest", "done")
    }
}

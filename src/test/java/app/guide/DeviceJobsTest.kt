/*
 * Drives the app's device-facing helpers under Robolectric: map navigators, the mail chooser, the
 * battery-saver, location and autostart settings screens, the rate dialog, ads, popups and the
 * audio player. The collaborators are built by hand from one DataGraph, in dependency order, with
 * a resumed activity set before anything reads it. Each test checks what reaches the platform
 * shadows (started intents, log lines, the stub server's received feedback) and the popups that
 * withPopups records and answers. The graph and the server are closed after each test.
 */
package app.guide

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.ComponentActivity
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.download.GuideRepository
import app.model2.PopupResult
import app.strings.StringKeys
import com.quavimex.cleverguide.data.DataGraph
import com.quavimex.cleverguide.data.runPumping
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import partner.api.PartnerApi
import stubserver.StubServer
import kotlin.coroutines.resume

/** Navigators, e-mail and settings screens, rate dialog, ads, analytics, popups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceJobsTest {
    /**
     * Each test instance gets a fresh server, closed in stop; the rate test asserts on the
     * feedback this server received.
     */
    private val server = StubServer().start().useForApp()
    /**
     * The popup assertions compare against res.getString rather than literal text, so they hold
     * whatever strings the ru content language selects.
     */
    private val graph = DataGraph().apply { appContext.setContentLanguage("ru") }
    private val app = graph.context
    /**
     * The activity and the foreground flag are set before PopupController is built; with
     * foreground false a popup request returns -1, as the popup test shows.
     */
    private val appContext = graph.appContext.apply {
        activityState.value = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        foreground.value = true
    }
    /**
     * Intents started from this activity, such as the mail chooser and the settings screens, are
     * read through its shadow rather than the application's.
     */
    private val activity = appContext.activityState.value!!
    private val files = FileStorage(app, StringXorDecoder(), appContext)
    private val guides = GuideRepository(files, graph.prefs)
    private val analytics = AnalyticsService(appContext, guides)
    private val res = LocalizedResources(app, appContext)
    private val popups = PopupController(res, appContext, analytics)
    private val shown = mutableListOf<String>()
    /**
     * The answer each popup receives; tests replace it before calling withPopups. By default it
     * confirms.
     */
    private var answer: (PopupData) -> PopupResult = { PopupResult(true) }

    @After
    fun stop() { graph.close(); server.close() }

    /** Runs [block] with a collector in place of the app's popup host, which records and answers each popup. */
    private fun <T> withPopups(block: suspend CoroutineScope.() -> T): T = runPumping {
        // UNDISPATCHED subscribes the collector before block runs, so a popup that block requests
        // on its first step is still caught. Each request's content is recorded, and its
        // continuation is resumed with the current answer.
        val host = launch(start = UNDISPATCHED) { popups.requestFlow.collect { shown += it.content; it.continuation.resume(answer(it)) } }
        // The collector is cancelled once block returns, so the enclosing scope can complete with
        // block's result.
        block().also { host.cancel() }
    }

    /**
     * A JDK dynamic proxy implementing interface T whose methods all return null. It is passed
     * where a constructor requires a collaborator that the tested path leaves alone; a call
     * expecting a primitive result would fail on the null.
     */
    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /**
     * ShadowLog keeps these messages for the whole test, so the assertions below check
     * containment, not order.
     */
    private fun events() = ShadowLog.getLogsForTag("AppMetrica").map { it.msg }

    @Test
    fun directionsOpenTheFirstInstalledNavigatorOrSayNoneIs() {
        // With the permission granted and a fix simulated, a location lookup can succeed.
        // checkActivities(true) makes an unresolvable startActivity throw, as on a device, so with
        // nothing installed no navigator can start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.7; longitude = 37.6 })
        shadowOf(app).checkActivities(true)
        val location = LocationService(app, GpsGeofenceDelegate(unused<BackgroundServiceContext>(), guides, unused<BackgroundManager>(),
            analytics, RouteSelection(), graph.prefs), LocationRepository(SharedLocationManager(app, GlobalScope)))
        val directions = DirectionsLauncher(appContext, res, popups, NavigationLauncher(app, location, popups, res),
            YandexMapsLauncher(app, location, popups, res), RouteLauncher(app, location, popups, res), analytics)
        // Every popup is answered with item 1. With no navigator resolvable the choice fails and
        // an error popup follows, giving the two recorded texts below.
        answer = { PopupResult(true, 1) }
        withPopups { directions.showDirections(55.75, 37.61) }
        assertEquals(listOf(res.getString(StringKeys.directionsTitle), res.getString(StringKeys.errorContent)), shown)
        assertTrue(events().containsAll(listOf("reportEvent: Show directions executed", "reportEvent: No map provider found")))
        // with Google Maps installed its navigation intent goes out, by car
        val google = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=55.75,37.61&mode=d"))
        // The resolver is registered for exactly this intent. The started intent's data is
        // compared, so the launched URI must match the query string character for character.
        shadowOf(app.packageManager).addResolveInfoForIntent(google, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.google.android.apps.maps"; name = "Navigation" } })
        withPopups { directions.showDirections(55.75, 37.61) }
        assertEquals(google.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun mailChooserAndSettingsScreensGoOutAndTheirResultsComeBack() {
        // The chooser is started from the activity, and the intent it wraps carries the mail MIME
        // type.
        EmailComposer(appContext, res).sendEmail("support@example.org", "Guide", "Hello")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("message/rfc822", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val info = DeviceInfo(app, appContext, MiuiSettingsLauncher(appContext))
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        runBlocking {
            // async with UNDISPATCHED runs the request until it suspends for a result. The
            // settings intent is therefore already started when the next line reads it, and
            // onActivityResult then resumes the waiting call.
            val battery = async(start = UNDISPATCHED) { info.requestBatterySaverSettings() }
            assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
            info.onActivityResult(1)
            assertEquals(false, battery.await())
            val gps = async(start = UNDISPATCHED) { info.requestLocationSettings() }
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
            info.onActivityResult(2)
            assertEquals(true, gps.await())
        }
        // the MIUI autostart screen opens only where it exists
        val autostart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        // Before the component is registered the package manager cannot resolve it, so the check
        // reports false. addActivityIfNotPresent makes it resolvable, and the open call then
        // starts exactly that component.
        assertEquals(false, info.isAutoStartSettingsAvailable())
        shadowOf(app.packageManager).addActivityIfNotPresent(autostart)
        info.openAutoStartSettings("Guide")
        assertEquals(autostart, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun rateDialogSendsTheFeedbackToTheServer() {
        // The test owns this IO scope, so the upload that the dialog's button launches in it can
        // be joined below through the scope job's children.
        val scope = CoroutineScope(Dispatchers.IO)
        RateDialogManager(appContext, res, PartnerApi(graph.deviceInfo), analytics).showDialog(scope)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // single() requires the dialog's view to hold exactly one EditText among its direct
        // children.
        val layout = shadowOf(dialog).view as ViewGroup
        (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<EditText>().single().setText("More routes please")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs what the click posted, so the work launched in the scope
        // exists before its children are joined.
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { scope.coroutineContext.job.children.toList().joinAll() }
        assertEquals(listOf("More routes please"), server.feedback)
    }

    @Test
    fun adsAroundTourStartAndAudioTakeTheNoAdPath() {
        appContext.setContentLanguage("ru") // again: PrefsRepository's first read of the store may have overwritten it
        // The guide folder gets a minimal guide file with the two ad keys. Before writing, the
        // JSON goes through the same decoder that FileStorage is built with.
        File(app.filesDir, "4006.ru").mkdirs()
        File(app.filesDir, "4006.ru/m").writeText(StringXorDecoder().decode("""{"Id":4006,"Latitude":0,"Longitude":0,"NorthEastLatitude":0,
            "NorthEastLongitude":0,"SouthWestLatitude":0,"SouthWestLongitude":0,"Name":"g","Images":[],"Routes":[],"Places":[],
            "AdKeys":{"AudioPlayed":"audio-1","StartRoute":"route-1"}}"""))
        val ads = AdManager(guides, MobileAdService(app, appContext, guides), appContext, analytics, NetworkChecker(app, popups), popups)
        // the first route start is free, the second and the fifth audio try an ad, each behind the loading popup
        val results = withPopups {
            // Seven calls in order, two route starts and then five interstitial checks. All seven
            // return true, and only two of them raise the loading popup.
            List(2) { ads.showRouteStartRewardVideo(CoroutineScope(Dispatchers.Unconfined)) } + List(5) { ads.showInterstitialIfReady() }
        }
        assertEquals(List(7) { true }, results)
        assertEquals(List(2) { res.getString(StringKeys.loadingContent) }, shown)
    }

    @Test
    fun popupRequestReachesItsCollectorAndTheAnswerResumesTheCaller() {
        // The answer confirms only a popup with no items and picks its last index. The confirm
        // popup, which has no items, gives true; the permission popup gives 1, so it has two
        // items.
        answer = { PopupResult(it.items.isEmpty(), it.items.lastIndex) }
        assertEquals(true to 1, withPopups { popups.showDeleteConfirm() to popups.showPermissionPopup() })
        assertEquals(listOf(res.getString(StringKeys.confirmContent), res.getString(StringKeys.permissionContent)), shown)
        // The logged event quotes only the first six characters of content and title, so the
        // expected line is built from the same strings with take(6).
        assertTrue("reportEvent: Showing popup {content=${shown[0].take(6)}, title=${res.getString(StringKeys.confirmTitle).take(6)}}" in events())
        // no resumed activity: nothing is shown
        appContext.foreground.value = false
        // Without a resumed activity the request returns -1 rather than waiting for an answer.
        assertEquals(-1, withPopups { popups.showPermissionPopup() })
        // asked for while no popup host collects (the activity being recreated): it waits for the next host
        val early = CoroutineScope(Dispatchers.Unconfined).async { popups.showDeleteConfirm() }
        // withTimeout bounds the wait, so the test fails rather than hangs if the pending request
        // never reaches the new collector.
        assertEquals(true, withPopups { withTimeout(5_000) { early.await() } })
    }

    @Test
    fun stopAfterPlayingLeavesThePlayerStopped() {
        // ASSERT makes the shadow player fail on any call made in the wrong state. Starting over
        // and stopping must therefore follow the media player's state machine.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT) }
        // The track gets a 10000 ms duration and no preparation delay, so preparing it succeeds at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files.getAudioPath(7)), ShadowMediaPlayer.MediaInfo(10000, 0))
        val player = MediaAudioPlayer(files, analytics).apply { selectTrack(7) }
        runBlocking {
            // UNDISPATCHED and the yield that follows let play start and reach its first
            // suspension before isPlaying is read.
            val playing = launch(start = UNDISPATCHED) { player.play().collect {} }
            yield()
            assertEquals(true, player.isPlaying())
            // played again while it plays, it starts over
            val again = launch(start = UNDISPATCHED) { player.play().collect {} }
            yield()
            assertEquals(true, player.isPlaying())
            // its collector gone, no progress report comes again: the main looper has nothing due within a second
            again.cancelAndJoin()
            shadowOf(Looper.getMainLooper()).idle()
            // With nothing queued, the next task time is zero, which lies outside 1..now+1000. The
            // check therefore passes when nothing is queued or when the next task is over a second
            // away.
            assertTrue(shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() !in 1..SystemClock.uptimeMillis() + 1000)
            player.stop()
            // playing is cancelled after stop so that runBlocking can return; isPlaying is read
            // again outside it.
            playing.cancel()
        }
        assertEquals(false, player.isPlaying())
    }
}

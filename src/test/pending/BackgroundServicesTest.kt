// Waits for com.quavimex.cleverguide.ui.main.MainActivity (both NotificationHelpers open it from their
// notifications) and CleverGuideApp.scope (BackgroundService gives it to the tour): move to src/test/java/app/playback
// once they compile, with app/notification*/NotificationHelper.kt, app/playback/PlaybackController.kt, the two
// injectors and both services in sources.txt. It passed against a stand-in MainActivity and a CleverGuideApp with
// `val scope = GlobalScope`; the tour test runs under the app's own application class.
package app.playback

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
import app.background.BackgroundDispatcher
import app.background.BackgroundServiceContextProvider
import app.download.GuideRepository
import app.download.RemoteDataManager as ArchiveService
import app.guide.AdManager
import app.guide.AdManager2
import app.guide.AnalyticsService
import app.guide.AudioPlayer2
import app.guide.FileStorage
import app.guide.GpsGeofenceDelegate
import app.guide.LocalizedResources
import app.guide.LocationRepository
import app.guide.LocationService
import app.guide.NetworkChecker
import app.guide.PopupController
import app.guide.RemoteDataManager
import app.guide.RouteSelection
import app.guide.SharedLocationManager
import app.guide.StatusLabelProvider
import app.guide.StringXorDecoder
import app.guide.VoiceCatalog
import app.model.DownloadStatus
import app.notification2.NotificationHelper
import app.player.DownloadProgress
import app.player.PlaybackState
import app.states.TourBackgroundServiceState
import com.quavimex.cleverguide.R
import com.quavimex.cleverguide.android.services.BackgroundDownloadService
import com.quavimex.cleverguide.android.services.BackgroundService
import com.quavimex.cleverguide.data.DataGraph
import com.quavimex.cleverguide.data.runPumping
import java.io.File
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import partner.api.GuideApiService
import stubserver.StubServer

/** Jobs 1-3: the download service, and the playback service for a place's audio and for a tour. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundServicesTest {
    private val server = StubServer().start().useForApp()
    private val graph = DataGraph().apply { appContext.setQuery("ru") }
    private val app = graph.context
    private val appContext = graph.appContext.apply {
        filterState.value = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        foreground.value = true
    }
    private val files = FileStorage(app, StringXorDecoder(), appContext)
    private val guides = GuideRepository(files, graph.prefs)
    private val analytics = AnalyticsService(appContext, guides)
    private val res = LocalizedResources(app, appContext)
    private val popups = PopupController(res, appContext, analytics)
    private val network = NetworkChecker(app, popups).also {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }
    private val downloads = BackgroundDispatcher(graph.prefs, guides)
    private val player = BackgroundServiceContextProvider()
    private val controller = PlaybackController(player, app, AdManager(guides, AdManager2(app, appContext, guides), appContext, analytics, network, popups),
        res, downloads, graph.prefs, VoiceCatalog(graph.prefs), guides, appContext, files, popups, network)
    private val location = LocationService(app, GpsGeofenceDelegate(player, guides, controller, analytics, RouteSelection(), graph.prefs),
        LocationRepository(SharedLocationManager(app, GlobalScope)))
    private var playback: BackgroundService? = null

    @After
    fun stop() { graph.close(); server.close() }

    /** Hands each service start PlaybackController sent to its service, as the system would. */
    private fun deliver() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component!!.className == BackgroundDownloadService::class.java.name) {
                Robolectric.buildService(BackgroundDownloadService::class.java, intent).create().get().apply {
                    remoteDataManager = RemoteDataManager(GuideApiService(appContext, StringXorDecoder(), network), guides, graph.prefs,
                        ArchiveService(StringXorDecoder()), files, app, appContext, analytics, network)
                    preferencesViewModel = appContext; notificationManager = NotificationHelper(app); resourcesProvider = res
                    guideRepository = guides; downloadStatusService = StatusLabelProvider(res); downloadBackgroundServiceContext = downloads
                    analyticsService = analytics; deviceService = graph.deviceInfo
                }.onStartCommand(intent, 0, 1)
            } else {
                (playback ?: Robolectric.buildService(BackgroundService::class.java).create().get().apply {
                    backgroundServiceContext = player; audioPlayer = AudioPlayer2(files, analytics); guideRepository = guides
                    backgroundManager = controller; resourcesProvider = res; locationService = location; appContext = this@BackgroundServicesTest.appContext
                    analyticsService = analytics; deviceService = graph.deviceInfo
                }.also { playback = it }).onStartCommand(intent, 0, 1)
            }
        }
    }

    private fun pumpUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)).also { Thread.sleep(5) }
        assertTrue(done())
    }

    /** The guide and route 201 unpacked, with the route's audio known to the media player. */
    private fun loadGuide(): List<Int> {
        File(app.filesDir, "4006.ru").mkdirs()
        runPumping {
            for (url in listOf("/app/guides/4006.ru.v2.zip", "/cdn/201.ru.r.v2.zip")) {
                val file = File(app.filesDir, url.substringAfterLast('/')).apply { writeBytes(URL(server.baseUrl + url).readBytes()) }
                ArchiveService(StringXorDecoder()).loadArchive(file, null, "${app.filesDir}/4006.ru", this, false) {}
            }
        }
        // again: DataGraph's early setting can be overwritten by PrefsRepository's first read of the store
        appContext.setQuery("ru")
        val route = guides.getGuide().routes.first { it.id == 201 }
        return guides.getGuide().places.filter { it.id in route.places }.mapNotNull { it.audioFileId }.onEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files.getAudioPath(it)), ShadowMediaPlayer.MediaInfo(10000, 0))
        }
    }

    @Test
    fun guideDownloadRunsInTheDownloadServiceUntilFinished() {
        val progress = runBlocking { controller.download(4006, "", null, "Guide", 0, CoroutineScope(Dispatchers.IO)) }
        deliver()
        pumpUntil { downloads.state.value?.status == DownloadStatus.Finish }
        assertEquals(DownloadProgress.Finished, runBlocking { progress.toList().last() })
        assertEquals(4006, guides.getGuide().id)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals(res.getString(R.string.technic_update_exists), posted.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun placeAudioPlaysInTheServiceWithPauseAndStopButtons() {
        val audio = loadGuide().first()
        runPumping { controller.play(audio) }
        deliver()
        pumpUntil { player.state.value?.state == PlaybackState.PLAYING }
        val buttons = shadowOf(playback).lastForegroundNotification.actions.map { it.title.toString() }
        assertEquals(listOf(res.getString(R.string.pause), res.getString(R.string.stop)), buttons)
        controller.pause()
        deliver()
        assertEquals(PlaybackState.PAUSED, player.state.value!!.state)
    }

    // BackgroundService takes the tour's scope from CleverGuideApp, so this one runs under the app's own application class
    @Test
    @Config(application = com.quavimex.cleverguide.CleverGuideApp::class)
    fun tourPlaysThePlaceWhoseZoneTheWalkerEnters() {
        val audio = loadGuide().first()
        val place = guides.getGuide().places.first { it.audioFileId == audio }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        runPumping { controller.init(201) }
        deliver()
        val gpsShadow = shadowOf(app.getSystemService(LocationManager::class.java))
        pumpUntil { gpsShadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // two fixes inside the zone, a second apart, mark it entered
        repeat(2) {
            gpsShadow.simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = place.audioLatitude; longitude = place.audioLongitude; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        pumpUntil { shadowOf(app).peekNextStartedService() != null }
        deliver()
        pumpUntil { player.state.value?.state == PlaybackState.PLAYING }
        assertEquals(audio, player.state.value!!.audioFileId)
        assertTrue(player.state.value is TourBackgroundServiceState)
    }
}

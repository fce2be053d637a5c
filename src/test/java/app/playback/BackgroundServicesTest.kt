/*
 * Runs the app's download and playback services under Robolectric with the real application and
 * its injected component, driven through PlaybackController as the UI would. Robolectric records
 * service starts instead of running them, so deliver hands each recorded start to the matching
 * service instance, building a new one once the previous one stopped itself. Tests pump the main
 * looper with pumpUntil while IO coroutines, the stub server and simulated GPS fixes move the
 * state on. They then assert on player state, notification buttons and notification titles, with
 * buttons fired through their PendingIntents as a tap would fire them.
 */
package app.playback

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import app.download.RemoteDataManager as ArchiveService
import app.guide.FileStorage
import app.guide.PreferencesViewModel
import app.guide.StringXorDecoder
import app.player.DownloadProgress
import app.player.PlaybackState
import app.states.TourBackgroundServiceState
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.R
import com.quavimex.cleverguide.android.services.BackgroundDownloadService
import com.quavimex.cleverguide.android.services.BackgroundService
import com.quavimex.cleverguide.data.runPumping
import java.io.File
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer

/**
 * The download service, and the playback service for a place's audio and for a tour. The app's own
 * application class runs (the tour takes its scope), so its component injects both services as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CleverGuideApp::class)
@OptIn(ExperimentalCoroutinesApi::class)
class BackgroundServicesTest {
    /**
     * Initialized first, ahead of the service construction in the fields below.
     */
    private val server = StubServer().start().useForApp()
    private val app = ApplicationProvider.getApplicationContext<CleverGuideApp>()
    /**
     * deliver may replace playback later, but controller, player, guides and res keep what this
     * first instance received.
     */
    private var playback = newPlayback()
    private var download: BackgroundDownloadService? = null
    // the component's singletons, as injected into the service
    private val controller = playback.backgroundManager as PlaybackController
    private val player = playback.backgroundServiceContext
    private val guides = playback.guideRepository
    private val res = playback.resourcesProvider
    /**
     * The cast requires the injected app context to be a PreferencesViewModel. Its activity and
     * foreground flag are set, and the active network is given Wi-Fi transport.
     */
    private val appContext = (playback.appContext as PreferencesViewModel).apply {
        activityState.value = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        foreground.value = true
        Thread.sleep(300) // PrefsRepository's first read of the store must not overwrite the language
        setContentLanguage("ru")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }
    private val files = FileStorage(app, StringXorDecoder(), appContext)

    @After
    fun stop() = server.close()

    /**
     * create() runs only onCreate; starts arrive later, when deliver calls onStartCommand.
     */
    private fun newPlayback() = Robolectric.buildService(BackgroundService::class.java).create().get()

    /** Hands each service start to its running service (a new one once it stopped itself), as the system would. */
    private fun deliver() {
        // The loop drains every recorded start, including starts made while an earlier one was
        // handled, and returns when none is left.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component!!.className == BackgroundDownloadService::class.java.name) {
                // A download service that stopped itself is discarded, and a new one is built with
                // this intent.
                download = download?.takeUnless { shadowOf(it).isStoppedBySelf }
                    ?: Robolectric.buildService(BackgroundDownloadService::class.java, intent).create().get()
                download!!.onStartCommand(intent, 0, 1)
            } else {
                if (shadowOf(playback).isStoppedBySelf) playback = newPlayback()
                playback.onStartCommand(intent, 0, 1)
            }
        }
    }

    private fun pumpUntil(done: () -> Boolean) {
        // A 20 s wall-clock deadline. The main looper is idled in 10 ms steps with 5 ms sleeps
        // that give IO threads time, and the final assertTrue fails the test if done never holds.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)).also { Thread.sleep(5) }
        assertTrue(done())
    }

    /** Sends the button [title] of [service]'s notification, as the system does on a tap, and delivers the start it makes. */
    private fun tap(service: Service?, title: Int) {
        // The action is found by its localized title, so res must resolve strings as the service
        // does. send() only records a start, which deliver then hands over.
        shadowOf(service).lastForegroundNotification.actions.first { it.title == res.getString(title) }.actionIntent.send()
        deliver()
    }

    private fun buttons() = shadowOf(playback).lastForegroundNotification.actions.map { it.title.toString() }

    /** The guide and route 201 unpacked, with the route's audio known to the media player. */
    private fun loadGuide(): List<Int> {
        File(app.filesDir, "4006.ru").mkdirs()
        runPumping {
            for (url in listOf("/app/guides/4006.ru.v2.zip", "/cdn/201.ru.r.v2.zip")) {
                // URL.readBytes fetches synchronously. The file is named after the URL's last
                // segment, and both archives unpack into the same 4006.ru folder, which adds the
                // route to the guide.
                val file = File(app.filesDir, url.substringAfterLast('/')).apply { writeBytes(URL(server.baseUrl + url).readBytes()) }
                ArchiveService(StringXorDecoder()).loadArchive(file, null, "${app.filesDir}/4006.ru", this, false) {}
            }
        }
        val route = guides.getGuide().routes.first { it.id == 201 }
        // Only the places of route 201 that have an audio id count, and their order follows the
        // guide's place list, not the route's.
        return guides.getGuide().places.filter { it.id in route.places }.mapNotNull { it.audioFileId }.onEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files.getAudioPath(it)), ShadowMediaPlayer.MediaInfo(10000, 0))
        }
    }

    /**
     * The title extra of each notification posted so far, used to check which completion notices
     * appeared.
     */
    private fun titles() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    /** Starts the download of [id] through PlaybackController and the service; its progress, collected to the end. */
    private fun download(id: Int) = runBlocking { controller.download(id, "", null, "Download", 0, CoroutineScope(Dispatchers.IO)) }
        .let { CoroutineScope(Dispatchers.IO).async { it.toList() } }.also { deliver() }

    @Test
    fun downloadFinishesInTheServiceAndTheNotificationsCancelStopsIt() {
        val guide = download(4006)
        pumpUntil { guide.isCompleted }
        // the completion reaches PlaybackController's progress channel
        assertEquals(DownloadProgress.Finished, guide.getCompleted().last())
        assertEquals(4006, guides.getGuide().id)
        assertTrue(res.getString(R.string.technic_update_exists) in titles())
        // the route's download: the Cancel of its progress notification stops the service before the route is in
        val route = download(201)
        // Cancel is tapped only once the state's URL names route 201 and progress is above 0, so
        // it cuts a download that is already under way.
        pumpUntil { download!!.downloadBackgroundServiceContext.state.value?.let { "201." in it.url && it.progress > 0f } == true }
        tap(download, R.string.cancel)
        pumpUntil { shadowOf(download).isStoppedBySelf && route.isCompleted }
        assertTrue(route.getCompleted().last() is DownloadProgress.Error)
        assertTrue(res.getString(R.string.route_downloaded) !in titles())
    }

    @Test
    fun placeAudioPlaysInTheServiceAndItsNotificationButtonsWork() {
        val audio = loadGuide().first()
        // play only records a service start; nothing plays until deliver hands it to the service.
        runPumping { controller.play(audio) }
        deliver()
        pumpUntil { player.state.value?.state == PlaybackState.PLAYING }
        assertEquals(listOf(res.getString(R.string.pause), res.getString(R.string.stop)), buttons())
        tap(playback, R.string.pause)
        // The state is read right after the tap without pumping, since deliver calls
        // onStartCommand directly.
        assertEquals(PlaybackState.PAUSED, player.state.value!!.state)
        assertEquals(listOf(res.getString(R.string.play), res.getString(R.string.stop)), buttons())
        tap(playback, R.string.play)
        assertEquals(PlaybackState.PLAYING, player.state.value!!.state)
        tap(playback, R.string.stop)
        assertTrue(shadowOf(playback).isStoppedBySelf)
        // Stop ends the service and also clears the shared state to null.
        assertNull(player.state.value)
    }

    @Test
    fun tourPlaysTheEnteredZoneOnceSkipsAndStops() {
        val audio = loadGuide().first()
        val place = guides.getGuide().places.first { it.audioFileId == audio }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // init(201) starts the tour. After deliver, the test waits until a GPS listener is
        // registered, which does not happen on the calling thread.
        runPumping { controller.init(201) }
        deliver()
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        pumpUntil { gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // two fixes inside the zone, a second apart, mark it entered; a third changes nothing
        repeat(3) {
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = place.audioLatitude; longitude = place.audioLongitude; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // After the second fix in the zone, the start the entry records is awaited, delivered
            // and played before the third fix comes.
            if (it == 1) {
                pumpUntil { shadowOf(app).peekNextStartedService() != null }
                deliver()
                pumpUntil { player.state.value?.state == PlaybackState.PLAYING }
            }
        }
        // once the app has taken in the third fix
        pumpUntil { ShadowLog.getLogsForTag("LocationService").count { it.msg.startsWith("LogServiceLocation") } == 3 }
        // No start is pending after the third fix, so the zone played once.
        assertNull(shadowOf(app).peekNextStartedService())
        assertEquals(audio, player.state.value!!.audioFileId)
        // The state is the tour subtype, which is why Skip sits between Pause and Stop.
        assertTrue(player.state.value is TourBackgroundServiceState)
        assertEquals(listOf(R.string.pause, R.string.skip, R.string.stop).map { res.getString(it) }, buttons())
        tap(playback, R.string.skip)
        // Skip resets the playback state to NONE while a state object remains.
        assertEquals(PlaybackState.NONE, player.state.value!!.state)
        // stopping the tour stops the service and its location listening
        runPumping { controller.release() }
        deliver()
        assertTrue(shadowOf(playback).isStoppedBySelf)
        // the listener goes on an IO thread
        pumpUntil { gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty() }
    }
}

// Waits for app.guide.PopupController (NetworkChecker's constructor type): move to src/test/java/com/quavimex/cleverguide/data
// once it compiles, with NetworkChecker, GuideApiService, ItemLoader and app.guide.RemoteDataManager in sources.txt.
package com.quavimex.cleverguide.data

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.download.GuideRepository
import app.download.RemoteDataManager as ArchiveService
import app.guide.AnalyticsService
import app.guide.FileStorage
import app.guide.ItemRepository
import app.guide.LocalizedResources
import app.guide.NetworkChecker
import app.guide.PopupController
import app.guide.RemoteDataManager
import app.guide.StringXorDecoder
import app.helpers.ItemLoader
import java.io.File
import java.net.URL
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import partner.api.GuideApiService
import partner.api.PartnerApi
import stubserver.StubServer

/** Guide download with resume, scheduled model update, health ping and currency, online. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuideDownloadTest {
    /**
     * Started with each test instance and closed, together with the data graph, in stop.
     */
    private val server = StubServer().start().useForApp()
    /**
     * The language is set to match the archive names, which carry ".ru".
     */
    private val graph = DataGraph().apply { appContext.setContentLanguage("ru") }
    private val files = FileStorage(graph.context, StringXorDecoder(), graph.appContext)
    private val guides = GuideRepository(files, graph.prefs)
    /**
     * online runs during field initialisation, so the network already shows Wi-Fi when the manager
     * below is built.
     */
    private val network = NetworkChecker(graph.context, PopupController(LocalizedResources(graph.context, graph.appContext),
        graph.appContext, AnalyticsService(graph.appContext, guides))).also { online() }
    /**
     * Wired from the same prefs, files and network that the assertions read back.
     */
    private val manager = RemoteDataManager(GuideApiService(graph.appContext, StringXorDecoder(), network), guides, graph.prefs,
        ArchiveService(StringXorDecoder()), files, graph.context, graph.appContext, AnalyticsService(graph.appContext, guides), network)

    @After
    fun stop() { graph.close(); server.close() }

    private fun online() {
        val cm = graph.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun guideDownloadResumesAndUnpacks() {
        val url = "${server.baseUrl}/app/guides/4006.ru.v2.zip"
        val whole = URL(url).readBytes()
        // an earlier attempt stored the total and half of the archive
        File(graph.context.filesDir, "4006.ru.v2.zip").writeBytes(whole.copyOf(whole.size / 2))
        // The stored total equals the server's size, so the half-written file counts as a valid
        // partial download.
        runBlocking { graph.prefs.setCacheBytes(whole.size.toLong()) }
        val progress = mutableListOf<Float>()
        runPumping { manager.downloadModel(url, { p, _ -> progress += p }, this, false, false, "", false) }
        // Resuming from half the archive makes the first reported progress about 0.5, above 0.3,
        // where a restart from zero would start lower; the last value must be exactly 1.
        assertTrue(progress.first() > 0.3f && progress.last() == 1f)
        assertEquals(4006, guides.getGuide().id)
        // The archive is removed once it has been unpacked.
        assertEquals(false, File(graph.context.filesDir, "4006.ru.v2.zip").exists())
        // the server's archive changed since a part of it was fetched: the download starts over
        File(graph.context.filesDir, "4006.ru").deleteRecursively()
        File(graph.context.filesDir, "4006.ru.v2.zip").writeBytes(whole.copyOf(whole.size / 3))
        // A stored total one byte off the server's size marks the partial file as stale, so the
        // download starts over.
        runBlocking { graph.prefs.setCacheBytes(whole.size + 1L) }
        runPumping { manager.downloadModel(url, { _, _ -> }, this, false, false, "", false) }
        // A new repository makes the check read the unpacked guide from disk rather than from
        // earlier state.
        assertEquals(4006, GuideRepository(files, graph.prefs).getGuide().id)
        runPumping { manager.downloadModel("${server.baseUrl}/cdn/202.ru.r.v2.zip", { _, _ -> }, this, false, false, "", false) }
        // An archive from a second path is stored as a secondary payload under id 202.
        assertTrue(files.readSecondaryPayload(202) != null)
    }

    @Test
    fun scheduledUpdateReplacesNewerModelAndKeepsItOn404() {
        runPumping { manager.downloadModel("${server.baseUrl}/app/guides/4006.ru.v2.zip", { _, _ -> }, this, false, false, "", false) }
        val m = File(files.getModelPath())
        // Replaces the Districts title with "old" in the stored model, so the test can tell
        // whether a later update overwrote it; decode is applied again to put the edited text back
        // into the form the readers expect.
        m.writeText(StringXorDecoder().decode(StringXorDecoder().decode(m.readText()).replace("\"Districts\"", "\"old\"")))
        // a run after the server's date gets 404 and keeps the model
        runBlocking { graph.prefs.setModelCheckTime(LocalDateTime.now().toEpochSecond(ZoneOffset.UTC)) }
        // With the check time set to now, the scheduled run leaves the edited model untouched.
        runPumping { manager.runScheduledDownload(this) }
        assertEquals("old", GuideRepository(files, graph.prefs).getGuide().childGuidesTitle)
        // A check time of 0 lies before the server's date, so the next scheduled run fetches the
        // model and restores the title.
        runBlocking { graph.prefs.setModelCheckTime(0) }
        runPumping { manager.runScheduledDownload(this) }
        assertEquals("Districts", GuideRepository(files, graph.prefs).getGuide().childGuidesTitle)
    }

    @Test
    fun healthPingAndCurrency() {
        // The ping succeeds against the running stub server and returns false once it has been
        // closed.
        assertTrue(runBlocking { network.pingServer() })
        val loader = ItemLoader(ItemRepository(PartnerApi(graph.deviceInfo)), graph.appContext, network)
        runBlocking { loader.load() }
        // The currency comes from the stub server's partner data.
        assertEquals("USD", loader.currencyCode)
        server.close()
        assertEquals(false, runBlocking { network.pingServer() })
    }
}

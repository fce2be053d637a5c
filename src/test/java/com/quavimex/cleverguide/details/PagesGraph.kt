package com.quavimex.cleverguide.details

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import app.download.GuideRepository
import app.download.RemoteDataManager
import app.guide.AnalyticsService
import app.guide.FileStorage
import app.guide.ItemRepository
import app.guide.LocalizedResources
import app.guide.NavigationController
import app.guide.NetworkChecker
import app.guide.PopupController
import app.guide.PopupData
import app.guide.StringXorDecoder
import com.quavimex.cleverguide.data.DataGraph
import com.quavimex.cleverguide.data.runPumping
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import partner.api.PartnerApi
import stubserver.StubServer

/** What the place and paid tour pages need, joined as AppComponent joins it, over the stub server. */
open class PagesGraph(activity: Activity) {
    val server = StubServer().start().useForApp()
    val data = DataGraph().apply {
        appContext.filterState.value = activity
        appContext.foreground.value = true
    }
    val context = data.context
    val files = FileStorage(context, StringXorDecoder(), data.appContext)
    val guides = GuideRepository(files, data.prefs)
    val analytics = AnalyticsService(data.appContext, guides)
    val resources = LocalizedResources(context, data.appContext)
    val popups = PopupController(resources, data.appContext, analytics)
    val network = NetworkChecker(context, popups)
    val items = ItemRepository(PartnerApi(data.deviceInfo))
    val navigator = NavigationController()

    /** The popups the code asked for and the screens it went to. */
    val asked = mutableListOf<PopupData>()
    val routes = mutableListOf<String>()
    private val watch = CoroutineScope(Dispatchers.Unconfined).apply {
        launch { popups.requestFlow.collect { asked += it } }
        launch { navigator.navFlow.collect { routes += it } }
    }

    /** Downloads and unpacks the main guide and [routes] as the app does, in Russian. */
    fun install(vararg routes: Int) {
        val folder = "${context.filesDir}/4006.ru".also { File(it).mkdirs() }
        runPumping {
            for (name in listOf("4006.ru.v2.zip") + routes.map { "$it.ru.r.v2.zip" }) {
                val file = File(context.filesDir, name).apply { writeBytes(URL("${server.baseUrl}/cdn/$name").readBytes()) }
                RemoteDataManager(StringXorDecoder()).loadArchive(file, null, folder, this, false) {}
            }
        }
        // Set now: the preferences' first load (begun with the graph) would overwrite it.
        data.appContext.setQuery("ru")
    }

    fun close() {
        watch.cancel()
        data.close()
        server.close()
    }
}

/** Waits for [done] while the main looper turns: the view models go on there after a request. */
fun ComposeTestRule.waitFor(done: () -> Boolean) = waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

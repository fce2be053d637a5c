package com.quavimex.cleverguide.screens

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.background.BackgroundDispatcher
import app.background.BackgroundServiceContextProvider
import app.download.GuideRepository
import app.download.RemoteDataManager
import app.download.ui.GuideLoader
import app.guide.AdManager
import app.guide.AdManager2
import app.guide.AnalyticsService
import app.guide.FileStorage
import app.guide.ItemRepository
import app.guide.LocalizedResources
import app.guide.LocationPermissionManager
import app.guide.LocationRepository
import app.guide.NavigationController
import app.guide.NetworkChecker
import app.guide.PopupController
import app.guide.PopupData
import app.guide.SharedLocationManager
import app.guide.ShowOnMapContext
import app.guide.StringXorDecoder
import app.guide.VoiceCatalog
import app.playback.PlaybackController
import app.theme.ThemedSurface
import com.quavimex.cleverguide.data.DataGraph
import com.quavimex.cleverguide.data.runPumping
import dradezo.DradeZoViewModel
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import partner.api.PartnerApi
import stubserver.StubServer

/** The services of the route screen and the sub-guide page, joined as AppComponent joins them, over the stub server. */
class ScreensGraph(activity: Activity) {
    val server = StubServer().start().useForApp()
    val data = DataGraph().apply {
        appContext.setQuery("ru")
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
    val showOnMap = ShowOnMapContext()
    val service = BackgroundServiceContextProvider()
    val downloads = BackgroundDispatcher(data.prefs, guides)
    val voices = VoiceCatalog(data.prefs)
    val locations = LocationRepository(SharedLocationManager(context, GlobalScope))
    val permissions = LocationPermissionManager(locations)
    val ads by lazy { AdManager(guides, AdManager2(context, data.appContext, guides), data.appContext, analytics, network, popups) }
    val player by lazy {
        PlaybackController(service, context, ads, resources, downloads, data.prefs, voices, guides, data.appContext, files, popups, network)
    }

    /** The popups the code asked for and the screens it went to. */
    val asked = mutableListOf<PopupData>()
    val routes = mutableListOf<String>()
    private val watch = CoroutineScope(Dispatchers.Unconfined).apply {
        launch { popups.requestFlow.collect { asked += it } }
        launch { navigator.navFlow.collect { routes += it } }
    }

    /** Downloads and unpacks the main guide and [routes] as the app does. */
    fun install(vararg routes: Int) {
        val folder = "${context.filesDir}/4006.ru".also { File(it).mkdirs() }
        runPumping {
            for (name in listOf("4006.ru.v2.zip") + routes.map { "$it.ru.r.v2.zip" }) {
                val file = File(context.filesDir, name).apply { writeBytes(URL("${server.baseUrl}/cdn/$name").readBytes()) }
                RemoteDataManager(StringXorDecoder()).loadArchive(file, null, folder, this, false) {}
            }
        }
        // Again, in case the first read of the stored settings ended after the first setting
        data.appContext.setQuery("ru")
    }

    fun dradeZo() = DradeZoViewModel(service, player, files, analytics, guides, popups, resources)

    fun loader() = GuideLoader(resources, files, player, data.appContext, voices, downloads, guides, network, popups, analytics, data.deviceInfo)

    /** [content] with [viewModels] in the store that hiltViewModel() reads. */
    @Composable
    fun Screen(vararg viewModels: ViewModel, content: @Composable () -> Unit) {
        val owner = remember {
            object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }.also { owner ->
                @Suppress("UNCHECKED_CAST")
                viewModels.forEach { vm ->
                    ViewModelProvider(owner, object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(modelClass: Class<T>) = vm as T
                    })[vm::class.java as Class<ViewModel>]
                }
            }
        }
        ThemedSurface { CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content) }
    }

    fun close() {
        watch.cancel()
        data.close()
        server.close()
    }
}

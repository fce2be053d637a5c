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
import app.download.ui.GuideLoader
import app.guide.AdManager
import app.guide.AdManager2
import app.guide.LocationPermissionManager
import app.guide.LocationRepository
import app.guide.SharedLocationManager
import app.guide.ShowOnMapContext
import app.guide.VoiceCatalog
import app.playback.PlaybackController
import app.theme.ThemedSurface
import com.quavimex.cleverguide.details.PagesGraph
import dradezo.DradeZoViewModel
import kotlinx.coroutines.GlobalScope

/** The services of the route screen and the sub-guide page, joined as AppComponent joins them, over the stub server. */
class ScreensGraph(activity: Activity) : PagesGraph(activity) {
    init {
        data.appContext.setQuery("ru")
    }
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
}

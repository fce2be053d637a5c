package com.quavimex.cleverguide.home

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.background.BackgroundDispatcher
import app.background.BackgroundManager
import app.background.BackgroundServiceContextProvider
import app.bridevia.RoutesViewModel
import app.guide.*
import app.guide.places.GuideViewModel
import app.helpers.PreferenceHelper
import app.main.LocalMainViewModel
import app.main.MainViewModel
import app.map.player.MapScreenViewModel
import app.theme.ThemedSurface
import com.quavimex.cleverguide.details.PagesGraph
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.GlobalScope
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import partner.api.PartnerApi

/** An interface's implementation for a slot the tested code never calls. */
inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

/** The home area's services joined as AppComponent joins them, over the stub server and its guide, with [activity] current. */
class HomeGraph(activity: Activity) : PagesGraph(activity) {
    init {
        data.appContext.setQuery("ru")
    }
    val prefs = data.prefs
    val appContext = data.appContext
    val serviceContext = BackgroundServiceContextProvider()
    // No test here plays audio.
    val playback = unused<BackgroundManager>()
    val locations = LocationRepository(SharedLocationManager(context, GlobalScope))
    val permissions = LocationPermissionManager(locations)
    val locationService = LocationService(context, GpsGeofenceDelegate(serviceContext, guides, playback, analytics, RouteSelection(), prefs), locations)
    val directions = DirectionsLauncher(appContext, resources, popups, NavigationLauncher(context, locationService, popups, resources),
        RouteLauncher2(context, locationService, popups, resources), RouteLauncher(context, locationService, popups, resources), analytics)
    val likes = PlaceIdStore(prefs)
    val theme = PreferenceHelper(prefs)
    val partnerApi = PartnerApi(data.deviceInfo)
    val showOnMap = ShowOnMapContext()
    val main by lazy {
        MainViewModel(prefs, navigator, appContext, data.deviceInfo, VoiceCatalog(prefs), SolidIconMap(),
            GuideSync(prefs, appContext, guides, playback, GuidePreferences(context)), permissions, analytics, popups, context, theme)
    }

    /** Downloads and unpacks the main guide as the first start does, on Wi-Fi. */
    fun installOnWifi(): HomeGraph {
        install()
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        return this
    }

    fun places() = GuideViewModel(guides, files, resources, locationService, navigator, RouteCatalog(guides, appContext),
        PlaceLookup(guides, appContext), appContext, permissions, likes, SavedStateHandle())

    fun mapScreen() = MapScreenViewModel(guides, permissions, files, playback, prefs, SavedStateHandle(), appContext, navigator,
        serviceContext, showOnMap, PlaceLookup(guides, appContext), RouteCatalog(guides, appContext), directions, analytics, likes, RouteSelection(), theme)

    fun routesTab() = RoutesViewModel(guides, resources, files, navigator, appContext, BackgroundDispatcher(prefs, guides),
        RouteCatalog(guides, appContext), ItemRepository(partnerApi), data.deviceInfo, network, analytics, SavedStateHandle())

    /** [content] themed, under the main view model and a store that holds [models] where hiltViewModel() looks first. */
    @Composable
    fun Screen(vararg models: ViewModel, content: @Composable () -> Unit) {
        val owner = remember {
            object : ViewModelStoreOwner {
                override val viewModelStore = ViewModelStore().apply {
                    models.forEach { put("androidx.lifecycle.ViewModelProvider.DefaultKey:" + it.javaClass.canonicalName, it) }
                }
            }
        }
        CompositionLocalProvider(LocalViewModelStoreOwner provides owner, LocalMainViewModel provides main) { ThemedSurface { content() } }
    }
}

/** Lets the main looper (its clock too) and the app's background work run, up to 10 s of real time, until [done]. */
fun ComposeTestRule.settle(done: () -> Boolean) {
    repeat(200) { if (done()) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); waitForIdle() }
    check(done()) { "not settled" }
}

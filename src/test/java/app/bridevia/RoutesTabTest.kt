package app.bridevia

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.background.BackgroundDispatcher
import app.download.GuideRepository
import app.download.RemoteDataManager
import app.guide.AnalyticsService
import app.guide.FileStorage
import app.guide.ItemRepository
import app.guide.LocalizedResources
import app.guide.NavigationController
import app.guide.NetworkChecker
import app.guide.PopupController
import app.guide.RouteCatalog
import app.guide.StringXorDecoder
import app.home.RouteGridScreen
import app.icons.IconRegistry
import app.theme.ThemedSurface
import com.quavimex.cleverguide.data.DataGraph
import com.quavimex.cleverguide.data.runPumping
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import partner.api.PartnerApi
import stubserver.StubServer

/** Job 8 (routes tab): RouteGridScreen with RoutesViewModel over the stub server and the stub guide. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoutesTabTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = StubServer().start().useForApp()
    private val graph = DataGraph()
    private val files = FileStorage(graph.context, StringXorDecoder(), graph.appContext)
    private val guides = GuideRepository(files, graph.prefs)
    private val navigator = NavigationController()
    private val downloads = BackgroundDispatcher(graph.prefs, guides)
    private val handle = SavedStateHandle()
    private val nav = mutableListOf<String>()
    private var owner by mutableStateOf<ViewModelStoreOwner?>(null)

    @After
    fun stop() { graph.close(); server.close() }

    /** Loads the stub guide, goes online (Wi-Fi), shows the tab with a new view model. */
    private fun open(): RoutesViewModel {
        graph.appContext.setQuery("ru")
        val folder = File(graph.context.filesDir, "4006.ru").apply { mkdirs() }
        val zip = File(graph.context.filesDir, "4006.ru.v2.zip").apply { writeBytes(URL("${server.baseUrl}/app/guides/4006.ru.v2.zip").readBytes()) }
        runPumping { RemoteDataManager(StringXorDecoder()).loadArchive(zip, null, folder.path, this, false) {} }
        val cm = graph.context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        CoroutineScope(Dispatchers.Unconfined).launch { navigator.navFlow.collect { nav += it } }
        rule.setContent { ThemedSurface { owner?.let { CompositionLocalProvider(LocalViewModelStoreOwner provides it) { key(it) { RouteGridScreen() } } } } }
        return show()
    }

    /** A new view model in AppComponent's argument order (the same SavedStateHandle), composed. */
    private fun show(): RoutesViewModel {
        graph.appContext.activity.value = rule.activity
        val resources = LocalizedResources(graph.context, graph.appContext)
        val analytics = AnalyticsService(graph.appContext, guides)
        val vm = RoutesViewModel(guides, resources, files, navigator, graph.appContext, downloads, RouteCatalog(guides, graph.appContext),
            ItemRepository(PartnerApi(graph.deviceInfo)), graph.deviceInfo,
            NetworkChecker(graph.context, PopupController(resources, graph.appContext, analytics)), analytics, handle)
        owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }.also {
            ViewModelProvider(it, viewModelFactory { initializer { vm } })[RoutesViewModel::class.java]
        }
        await { vm.viewStateHolder.totalCount == 14 && vm.viewStateHolder.filterState.maxPrice > 0 }
        return vm
    }

    /** Turns the main looper (the debounce and the network answers run on it) until [done]. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        rule.waitForIdle()
    }

    /** Clicks through the node's click action: sheets and the sort panel can reach past the small test screen. */
    private fun tap(text: String) = rule.onNodeWithText(text).run {
        if (SemanticsActions.OnClick in fetchSemanticsNode().config) performSemanticsAction(SemanticsActions.OnClick) else performClick()
    }
    private fun shown(text: String) = await { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun freeRoutesGroupUnderSubGuidesAndOpen() {
        val vm = open()
        assertEquals(listOf(listOf(204), listOf(201, 203), listOf(202)), vm.viewStateHolder.routes.values.map { list -> list.map { it.stopId } })
        // the first group starts the grid, the next ones have a header with its download label
        tap("Old Town")
        shown("Download")
        // the card is the image above the title
        rule.onNodeWithText("1. Town and Bay").performTouchInput { click(Offset(width / 2f, -40f)) }
        rule.waitForIdle()
        assertEquals(listOf("SubGuide/4007", "RouteDetails/204"), nav)
    }

    @Test
    fun lockedRouteUnlocksWhenItsDownloadIsAdded() {
        val vm = open()
        val status = IconRegistry.statusIcon.glyph.toString()
        assertEquals(0, rule.onAllNodesWithContentDescription(status).fetchSemanticsNodes().size)
        // what the download service reports when the route's archive is in
        downloads.addDownloads(listOf("204"))
        await { rule.onAllNodesWithContentDescription(status).fetchSemanticsNodes().size == 1 }
        assertEquals(true, vm.viewStateHolder.routes.values.flatten().single { it.stopId == 204 }.lockedState.value)
        assertEquals(true, graph.appContext.isExcludedId(204))
    }

    @Test
    fun paidToursPageInAndOpen() {
        val vm = open()
        tap("Paid routes")
        shown("14 tours")
        assertEquals(10, vm.viewStateHolder.aldeLia.size)
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(10)
        await { vm.viewStateHolder.aldeLia.size == 14 }
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(14)
        await { vm.viewStateHolder.paginationState.endReached }
        tap(vm.viewStateHolder.aldeLia.last().title)
        rule.waitForIdle()
        assertEquals("RoutePaidDetails/${vm.viewStateHolder.aldeLia.last().id}", nav.last())
    }

    /** Opens a sheet from its chip, edits it to the server's [count], applies, reopens, resets and applies. */
    private fun sheet(vm: RoutesViewModel, chip: () -> Unit, reopen: () -> Unit, count: Int, edit: () -> Unit) {
        chip()
        edit()
        shown("Show $count")
        tap("Show $count")
        await { vm.viewStateHolder.totalCount == count }
        reopen()
        tap("Reset")
        shown("Show 14")
        tap("Show 14")
        await { vm.viewStateHolder.totalCount == 14 }
    }

    @Test
    fun eachFilterSheetCountsAppliesAndResets() {
        val vm = open()
        tap("Paid routes")
        shown("14 tours")
        val fields = { rule.onAllNodes(hasSetTextAction()) }
        sheet(vm, { rule.onNodeWithContentDescription(IconRegistry.search.glyph.toString()).performSemanticsAction(SemanticsActions.OnClick) }, vm::showSearchBottomSheet, 2) {
            rule.onNode(hasSetTextAction()).performTextInput("walk")
        }
        sheet(vm, { tap("Price") }, vm::showPartnerPriceFilterBottomSheet, 7) {
            fields()[0].performTextInput("20")
            fields()[1].performTextInput("100")
        }
        sheet(vm, { tap("1 чел.") }, vm::showNumberOfPeopleBottomSheet, 11) { repeat(6) { tap("+") } }
        sheet(vm, { tap("Format") }, vm::showFormatBottomSheet, 4) { tap("Only private tours") }
        sheet(vm, { tap("Ways of travel") }, vm::showWayOfTravelBottomSheet, 2) { tap("Boat") }
        sheet(vm, { tap("Duration") }, vm::showDurationBottomSheet, 7) { fields()[1].performTextInput("2") }
    }

    @Test
    fun sortingReordersFromTheServer() {
        val vm = open()
        tap("Paid routes")
        shown("14 tours")
        tap("Popular \u2191")
        tap("By price")
        tap("APPLY")
        await { vm.viewStateHolder.aldeLia.firstOrNull()?.id == 11 }
        tap("By price \u2191")
        tap("Ascending")
        tap("APPLY")
        await { vm.viewStateHolder.aldeLia.firstOrNull()?.id == 4 }
        rule.onNodeWithText("Private sailing afternoon").assertExists()
    }

    @Test
    fun scrollPositionSurvivesTheScreen() {
        val vm = open()
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        rule.waitForIdle()
        val position = vm.lazyGridState.firstVisibleItemIndex to vm.lazyGridState.firstVisibleItemScrollOffset
        assertNotEquals(0 to 0, position)
        // leaving the screen saves the position; a new view model over the same state restores it
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        val again = show()
        assertEquals(position, again.lazyGridState.firstVisibleItemIndex to again.lazyGridState.firstVisibleItemScrollOffset)
    }
}

package app.bridevia

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.icons.IconRegistry
import app.main.MainViewModel
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.Host
import com.quavimex.cleverguide.android.services.BackgroundDownloadService
import com.quavimex.cleverguide.ui.main.MainActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/** The Routes tab: free routes by sub-guide, the paid tours with filters, sorting and paging. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class RoutesTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = StubServer().start().useForApp()
    private val app = ApplicationProvider.getApplicationContext<CleverGuideApp>()
    private val host = Host(app, compose).apply { online() }
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun stop() {
        // the activity goes, and with it the view models' work, before the next test
        if (::scenario.isInitialized) scenario.close()
        server.close()
    }

    /** Starts the app with the main guide and taps the Routes tab (and its Paid routes tab). */
    private fun open(paid: Boolean) {
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { host.downloadMainGuide(it) } }
        tap("Routes")
        if (paid) tap("Paid routes").also { shown("14 tours") }
    }

    private fun shown(text: String) = runCatching { host.pump(30) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() } }
        .getOrElse { throw AssertionError("no \"$text\" in ${host.visibleText()}", it) }

    /** Clicks through the node's click action where it has one (a sheet may reach past the screen). */
    private fun tap(text: String) {
        shown(text)
        compose.onAllNodesWithText(text)[0].run {
            if (SemanticsActions.OnClick in fetchSemanticsNode().config) performSemanticsAction(SemanticsActions.OnClick) else performClick()
        }
        host.run(300)
    }

    /** Waits until the app shows the screen [route] with the argument [name] = [id]. */
    private fun opened(route: String, name: String, id: Int) = host.pump(10) {
        var entry: androidx.navigation.NavBackStackEntry? = null
        scenario.onActivity { entry = ViewModelProvider(it)[MainViewModel::class.java].navController.value?.currentBackStackEntry }
        entry?.destination?.route?.startsWith("$route/") == true && entry?.arguments?.getInt(name) == id
    }

    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }.also { host.run(500) }

    private fun paidList() = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    @Test
    fun freeRoutesGroupUnderSubGuidesAndOpen() {
        open(paid = false)
        // the main guide's routes start the grid; each sub-guide has a header with its download label
        assertEquals(2, compose.onAllNodesWithText("Download", substring = true).fetchSemanticsNodes().size)
        tap("Harbour")
        opened("SubGuide", "guideId", 4008)
        back()
        // the card is the image above the title
        compose.onNodeWithText("2. Old Town Walk").performTouchInput { click(Offset(width / 2f, -40f)) }
        opened("RouteDetails", "routeId", 201)
    }

    @Test
    @Config(qualifiers = "w800dp-h800dp")
    fun aWideGridStartsEachSubGuidesToursBelowItsHeader() {
        open(paid = false)
        shown("2. Old Town Walk")
        val bounds = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot }
        // the header takes the whole row: the sub-guide's first tour starts the next row, as the main guide's first does
        assertEquals(bounds("1. Town and Bay").left, bounds("2. Old Town Walk").left)
        assertTrue(bounds("2. Old Town Walk").top > bounds("Old Town").bottom)
    }

    @Test
    fun downloadedRouteShowsItsMark() {
        open(paid = false)
        val mark = IconRegistry.statusIcon.glyph.toString()
        // the main guide's own route came with it
        assertEquals(1, compose.onAllNodesWithContentDescription(mark).fetchSemanticsNodes().size)
        // what the app's download service reports when the route's archive is in
        Robolectric.buildService(BackgroundDownloadService::class.java).create().get().downloadBackgroundServiceContext.addDownloads(listOf("201"))
        host.pump(10) { compose.onAllNodesWithContentDescription(mark).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun paidToursPageInInTheServersCurrencyAndOpen() {
        open(paid = true)
        paidList().performScrollToIndex(9)
        // the next page comes in when the list nears its end
        host.pump(30) { runCatching { paidList().performScrollToIndex(13) }.isSuccess }
        shown("Walls and gates")
        // the last tour has no price: its card shows none
        assertTrue(host.visibleText().none { "null" in it })
        // the prices are in the catalogue's currency (USD)
        shown("75 $")
        host.screenshot(scenario.get(), File("target/screens/paid-list-end.png"))
        tap("Walls and gates")
        opened("RoutePaidDetails", "partnerProductId", 14)
    }

    /**
     * Opens a filter from its [chip]: it counts the list first, then [edit] gives [count] tours;
     * Show applies it and the chip reads [applied]; the chip reopens it and Reset lists all again.
     */
    private fun filter(chip: () -> Unit, count: Int, applied: String, edit: () -> Unit) {
        chip()
        assertTrue(host.visibleText().contains("Show 14"))
        edit()
        tap("Show $count")
        shown("$count tours")
        shown(applied)
        if (applied == "20—100 $") host.screenshot(scenario.get(), File("target/screens/paid-list-price-filter.png"))
        tap(applied)
        tap("Reset")
        tap("Show 14")
        shown("14 tours")
    }

    @Test
    fun eachFilterCountsAppliesShowsOnItsChipAndResets() {
        open(paid = true)
        val fields = { compose.onAllNodes(hasSetTextAction()) }
        val search = { compose.onNodeWithContentDescription(IconRegistry.search.glyph.toString()).performSemanticsAction(SemanticsActions.OnClick); host.run(300) }
        filter(search, 2, "walk") { fields()[0].performTextInput("walk") }
        filter({ tap("Price") }, 7, "20—100 $") {
            // more digits than an Int holds are taken as the largest Int, not a crash; then cleared
            fields()[0].performTextInput("12345678901")
            fields()[1].performTextInput("12345678901")
            fields()[0].performTextClearance()
            fields()[1].performTextClearance()
            fields()[0].performTextInput("20")
            fields()[1].performTextInput("100")
        }
        filter({ tap("1 чел.") }, 11, "7 чел.") { repeat(6) { tap("+") } }
        filter({ tap("Format") }, 4, "Private") { tap("Only private tours") }
        filter({ tap("Ways of travel") }, 2, "Boat") { tap("Boat") }
        filter({ tap("Duration") }, 7, "up to 2 h") { fields()[1].performTextInput("2") }
    }

    private fun first(title: String) = host.pump(30) { runCatching { paidList().onChildAt(0).assert(hasText(title)) }.isSuccess }

    @Test
    fun sortingReordersFromTheServer() {
        open(paid = true)
        tap("Popular \u2191")
        tap("By price")
        tap("APPLY")
        first("Lighthouse climb ticket")
        tap("By price \u2191")
        tap("Ascending")
        tap("APPLY")
        first("Private sailing afternoon")
    }

    private fun ActivityScenario<MainActivity>.get(): MainActivity {
        var activity: MainActivity? = null
        onActivity { activity = it }
        return activity!!
    }
}

package com.quavimex.cleverguide.details

import android.app.Activity
import android.net.ConnectivityManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.main.MainViewModel
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.Host
import com.quavimex.cleverguide.ui.main.MainActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/** A paid tour's page (Routes → Paid routes → a tour), its order card, sheets and reviews. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class PaidTourPageTest {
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

    /** Starts the app with the main guide, opens Routes → Paid routes and taps the tour at [index]. */
    private fun open(index: Int, title: String, before: () -> Unit = {}) {
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { host.downloadMainGuide(it) } }
        tap("Routes")
        tap("Paid routes")
        shown("14 tours")
        list().performScrollToIndex(index)
        before()
        tap(title)
        host.pump(10) { entry()?.destination?.route?.startsWith("RoutePaidDetails/") == true }
    }

    /** The paid list or the reviews sheet's list, once it alone is on screen. */
    private fun list() = (hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).let { paid ->
        host.pump(10) { compose.onAllNodes(paid).fetchSemanticsNodes().size == 1 }
        compose.onNode(paid)
    }

    private fun entry(): NavBackStackEntry? {
        var entry: NavBackStackEntry? = null
        scenario.onActivity { entry = ViewModelProvider(it)[MainViewModel::class.java].navController.value?.currentBackStackEntry }
        return entry
    }

    private fun shown(text: String, substring: Boolean = false) =
        runCatching { host.pump(30) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() } }
            .getOrElse { throw AssertionError("no \"$text\" in ${host.visibleText()}", it) }

    private fun tap(text: String, substring: Boolean = false) {
        shown(text, substring)
        compose.onAllNodesWithText(text, substring).onLast().run {
            if (SemanticsActions.OnClick in fetchSemanticsNode().config) performSemanticsAction(SemanticsActions.OnClick) else performClick()
        }
        host.run(300)
    }

    /** Swipes the page up until [text] is on screen. */
    private fun scrollTo(text: String) = host.pump(30) {
        val height = compose.onRoot().fetchSemanticsNode().size.height
        val node = compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().firstOrNull()
        (node != null && node.boundsInRoot.top > 0 && node.boundsInRoot.bottom < height * 0.8f).also { seen ->
            if (!seen) compose.onRoot().performTouchInput { swipeUp(bottom * 0.7f, bottom * 0.4f) }
        }
    }

    private fun activity(): Activity {
        var activity: Activity? = null
        scenario.onActivity { activity = it }
        return activity!!
    }

    @Test
    fun pageShowsPhotosOrderCardAboutAndPricesAndBooks() {
        open(2, "Private walk with a historian")
        // the photos; the order card: the price, the old price, the discount; Book opens the partner's page
        shown("90 $")
        host.pump(10) { compose.onAllNodes(hasContentDescription("/photo/p2-1-medium.jpg", substring = true), true).fetchSemanticsNodes().isNotEmpty() }
        shown("110")
        shown("Discount 18%")
        scrollTo("Book")
        tap("Book")
        assertEquals("${server.baseUrl}/tours/2", shadowOf(activity()).nextStartedActivity.dataString)
        // an About block opens its text in a sheet, which closes again
        scrollTo("Format")
        tap("Format")
        shown("private tour (foot), up to 6 people")
        compose.onNodeWithContentDescription("\uF00D").performClick()
        host.pump(10) { compose.onAllNodesWithText("private tour (foot), up to 6 people").fetchSemanticsNodes().isEmpty() }
        // the price list with the price before the discount
        scrollTo("Prices")
        shown("110 $")
    }

    @Test
    fun guideSheetListsTheGuidesToursAndOpensOne() {
        open(2, "Private walk with a historian")
        // scrolling down loads the guide's tours
        scrollTo("Mira — ")
        shown("Tours of this guide · 4", substring = true)
        tap("Mira — ", substring = true)
        shown("Guide · Mira")
        tap("Churches of Valmora")
        host.pump(10) { entry()?.arguments?.getInt("partnerProductId") == 10 }
    }

    @Test
    fun reviewsSheetPagesToTheLastReviewAndStopsLoading() {
        open(0, "Old Town in two hours")
        tap("12 reviews")
        shown("What travellers say")
        // the second page comes in as the list nears its end (its footer, after the header and ten reviews)
        list().performScrollToIndex(11)
        host.pump(30) { runCatching { list().performScrollToIndex(12) }.isSuccess }
        shown("Kai")
        host.pump(10) { "Loading" !in host.visibleText() }
    }

    // Rules and error paths the page rests on

    @Test
    fun aShortReviewListEndsAtOnceAndAGuideWithoutRatingShowsNone() {
        open(1, "Sunset boat trip")
        tap("3 reviews")
        shown("Maya")
        host.run(1000)
        assertFalse("Loading" in host.visibleText())
        host.screenshot(activity(), File("target/screens/paid-reviews-3.png"))
        // Ana, the guide of "Market tasting walk", has no rating and no review count
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        host.run(500)
        list().performScrollToIndex(4)
        tap("Market tasting walk")
        scrollTo("Ana — ")
        tap("Ana — ", substring = true)
        shown("Guide · Ana")
        assertFalse(host.visibleText().any { "null" in it })
    }

    @Test
    fun offlineShowsRefreshWhichLoadsTheTourWhenOnline() {
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        open(2, "Private walk with a historian") { network.setDefaultNetworkActive(false) }
        shown("Обновить")
        network.setDefaultNetworkActive(true)
        tap("Обновить")
        shown("90 $")
    }
}

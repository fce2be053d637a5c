package com.quavimex.cleverguide.home

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.download.ui.GuideLoader
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.Host
import com.quavimex.cleverguide.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer

/** Issues 16 and 17: a sub-guide downloaded from its own page; the download's popups and figures. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SubGuideDownloadTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = StubServer().start().useForApp()
    private val app = ApplicationProvider.getApplicationContext<CleverGuideApp>()
    private val host = Host(app, compose).apply { online() }
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun stop() = server.close()

    /** Home → Routes → the sub-guide's header (item [index] of the routes grid) → its page, which shows its [description]. */
    private fun openSubGuide(name: String, index: Int, description: String) {
        compose.onNodeWithText("Routes").performClick()
        host.pump { "Old Town" in host.visibleText() }
        // the routes grid is the vertical list
        compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToIndex(index)
        host.pump { name in host.visibleText() }
        compose.onNodeWithText(name).performClick()
        // the routes tab has gone once the name shows only as the page's title
        host.pump { host.visibleText().let { t -> description in t && t.count { it == name } == 1 } }
    }

    /** Taps the last node with [text]: a popup's button rather than the page's. */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onLast().performClick()

    private fun transport(type: Int?) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance().also { c -> type?.let { shadowOf(c).addTransportType(it) } }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun subGuideDownloadedOnItsPageShowsDownloadedThereAndOnItsHeader() {
        scenario.onActivity { host.downloadMainGuide(it) }
        openSubGuide("Harbour", 4, "Quay, lighthouse and the sea museum.")
        compose.onNodeWithText("Download").performClick()
        // the services run; the page's download button goes once the sub-guide is in
        host.pump { host.visibleText().none { it == "Download" || it.startsWith("Loading") } }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        host.pump { host.visibleText().let { t -> "Quay, lighthouse and the sea museum." !in t && "4. Harbour Loop" in t } }
        val routes = host.visibleText()
        assertEquals("Downloaded", routes[routes.indexOf("Harbour") + 1])
        // reopened, the page has no download button
        compose.onNodeWithText("Harbour").performClick()
        host.pump { host.visibleText().let { t -> "Quay, lighthouse and the sea museum." in t && "4. Harbour Loop" !in t } }
        assertTrue("Download" !in host.visibleText())
    }

    /** The onboarding's download (the guide's first): the no-internet notice, the mobile-data warning, the install figures. */
    @Test
    fun popupsSayWhatTheyAskDecliningLeavesTheButtonIdleAndInstallStaysWithinTheWhole() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        var loader: GuideLoader? = null
        scenario.onActivity { loader = ViewModelProvider(it)[GuideLoader::class.java] }
        val state = loader!!.stateHolder
        runBlocking { loader!!.setResourceAndLoad(4006, false) }
        for ((network, text, answer) in listOf(Triple(null, "No internet connection. Connect to the internet and try again.", "OK"),
            Triple(NetworkCapabilities.TRANSPORT_CELLULAR, "You are on mobile data, not Wi-Fi. The download can be large. Download now?", "Not now"))) {
            transport(network)
            loader!!.requestNotificationPermission()
            host.pump { text in host.visibleText() && answer in host.visibleText() }
            tap(answer)
            host.pump { answer !in host.visibleText() && !state.isLoading }
            assertEquals(0f, state.progress)
        }
        // accepted, the download runs; its figures never pass the whole
        loader!!.requestNotificationPermission()
        host.pump { "Not now" in host.visibleText() }
        tap("Download")
        val progress = mutableListOf<Float>()
        host.pump { progress += state.progress; !state.isLoading }
        assertTrue(progress.any { it > 0.7f } && progress.all { it <= 1f })
    }
}

package com.quavimex.cleverguide.home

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
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.Host
import com.quavimex.cleverguide.ui.main.MainActivity
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer

/** Issues 16 and 17: a sub-guide's download from its own page, its popups and its figures. */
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
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { host.downloadMainGuide(it) } }
    }

    private fun shot(name: String) {
        val g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = g.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<android.view.View>
        views.forEachIndexed { i, v -> if (v.width > 0) { val b = android.graphics.Bitmap.createBitmap(v.width, v.height, android.graphics.Bitmap.Config.ARGB_8888)
            v.draw(android.graphics.Canvas(b)); File("target/popups/$name-$i.png").also { it.parentFile.mkdirs() }.outputStream().use { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } } }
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
        scenario.onActivity { host.screenshot(it, File("target/popups/routes-$name.png")) }
        compose.onNodeWithText(name).performClick()
        // the routes tab has gone once the name shows only as the page's title
        host.pump { host.visibleText().let { t -> description in t && t.count { it == name } == 1 } }
    }

    /** Taps the last node with [text]: a popup's button rather than the page's. */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onLast().performClick()

    /** Waits for the popup to go and the page's download button to rest on its own label. */
    private fun idle() = host.pump { host.visibleText().let { t -> t.none { it == "OK" || it == "Not now" || it.startsWith("Loading") } && "Download" in t } }

    private fun transport(type: Int?) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance().also { c -> type?.let { shadowOf(c).addTransportType(it) } }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Downloads until the page's download button goes, with every percentage the screen showed. */
    private fun downloadShown(): List<Int> {
        val shown = mutableListOf<Int>()
        host.pump { host.visibleText().also { t -> shown += t.mapNotNull { Regex("(\\d+)%").matchEntire(it)?.groupValues?.get(1)?.toInt() } }
            .none { it == "Download" || it.startsWith("Loading") } }
        return shown
    }

    @Test
    fun subGuideDownloadedOnItsPageShowsDownloadedThereAndOnItsHeader() {
        openSubGuide("Harbour", 4, "Quay, lighthouse and the sea museum.")
        compose.onNodeWithText("Download").performClick()
        downloadShown()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        host.pump { host.visibleText().let { t -> "Quay, lighthouse and the sea museum." !in t && "4. Harbour Loop" in t } }
        scenario.onActivity { host.screenshot(it, File("target/popups/routes-after.png")) }
        val routes = host.visibleText()
        assertEquals("Downloaded", routes[routes.indexOf("Harbour") + 1])
        // reopened, the page has no download button
        compose.onNodeWithText("Harbour").performClick()
        host.pump { host.visibleText().let { t -> "Quay, lighthouse and the sea museum." in t && "4. Harbour Loop" !in t } }
        scenario.onActivity { host.screenshot(it, File("target/popups/sub-guide-downloaded.png")) }
        assertTrue("Download" !in host.visibleText())
    }

    @Test
    fun noInternetAndMobileDataPopupsSayWhatTheyAskDecliningLeavesTheButtonIdleAndInstallStaysWithinTheWhole() {
        transport(null)
        openSubGuide("Old Town", 1, "Inside the walls.")
        tap("Download")
        host.pump { "No internet connection. Connect to the internet and try again." in host.visibleText() }
        shot("notice")
        tap("OK")
        idle()
        transport(NetworkCapabilities.TRANSPORT_CELLULAR)
        tap("Download")
        host.pump { host.visibleText().containsAll(listOf("You are on mobile data, not Wi-Fi. The download can be large. Download now?", "Not now")) }
        shot("mobile-data")
        tap("Not now")
        idle()
        // accepted, the download runs; its figures never pass the whole
        tap("Download")
        host.pump { "Not now" in host.visibleText() }
        tap("Download")
        val shown = downloadShown()
        assertTrue(shown.isNotEmpty() && shown.all { it <= 100 })
    }
}

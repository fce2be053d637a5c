package com.quavimex.cleverguide.home

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.icons.FaIconType
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.Host
import com.quavimex.cleverguide.ui.main.MainActivity
import java.io.Closeable
import stubserver.StubServer

/** A user of the app: MainActivity from the manifest under CleverGuideApp, against the stub server, on Wi-Fi. */
class AppDriver(private val compose: ComposeTestRule) : Closeable {
    private val server = StubServer().start().useForApp()
    val app = ApplicationProvider.getApplicationContext<CleverGuideApp>()
    val host = Host(app, compose).apply { online() }
    lateinit var scenario: ActivityScenario<MainActivity>

    /** Starts the app and downloads the main guide as the onboarding does, so that it is on Home. */
    fun home() = apply {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { host.downloadMainGuide(it) }
    }

    fun <T> activity(block: (MainActivity) -> T): T {
        var result: Result<T>? = null
        scenario.onActivity { result = runCatching { block(it) } }
        return result!!.getOrThrow()
    }

    fun shown() = host.visibleText()

    /** Lets the app run until [done] (at most 30 s), else fails with what is on screen. */
    fun expect(what: Any, done: () -> Boolean) = try {
        host.pump(30, done)
    } catch (e: IllegalStateException) {
        throw AssertionError("expected $what; on screen: ${shown()}")
    }

    fun see(vararg texts: String) = expect(texts.toList()) { shown().containsAll(texts.toList()) }

    /** Taps the one node with [text] once it is there. */
    fun tap(text: String, unmerged: Boolean = false) = tap(hasText(text), unmerged)

    fun tap(icon: FaIconType) = tap(hasContentDescription(icon.glyph.toString()))

    fun tap(matcher: androidx.compose.ui.test.SemanticsMatcher, unmerged: Boolean = false) {
        expect(matcher.description) { compose.onAllNodes(matcher, unmerged).fetchSemanticsNodes().size == 1 }
        compose.onNode(matcher, unmerged).performClick()
        host.run(200)
    }

    fun back() {
        activity { it.onBackPressedDispatcher.onBackPressed() }
        host.run(200)
    }

    override fun close() {
        if (::scenario.isInitialized) scenario.close()
        server.close()
    }
}

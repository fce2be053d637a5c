package com.quavimex.cleverguide

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.main.MainViewModel
import com.quavimex.cleverguide.ui.main.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/**
 * The start command (README, "Start"): boots CleverGuideApp and MainActivity from the manifest
 * against the stub server, as a first run or with the main guide downloaded (-Dstart.guide=downloaded),
 * opens -Dstart.route if given, prints the text on screen and writes target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartCommand {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        StubServer().start().useForApp().use {
            val host = Host(ApplicationProvider.getApplicationContext(), compose).apply { online() }
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                scenario.onActivity { activity ->
                    if (System.getProperty("start.guide") == "downloaded") host.downloadMainGuide(activity)
                    System.getProperty("start.route")?.takeIf { it.isNotBlank() }?.let {
                        ViewModelProvider(activity)[MainViewModel::class.java].navigator.navigateTo(it)
                    }
                }
                host.run(3000)
                println(host.visibleText().joinToString("\n", "---- on screen\n", "\n----"))
                scenario.onActivity { println("screenshot: " + host.screenshot(it, File("target/start/screen.png")).absolutePath) }
            }
        }
    }
}

package com.quavimex.cleverguide.home

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import app.icons.IconRegistry
import app.main.MainViewModel
import app.main.ThemeMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** The settings, opened by the gear on Home, download the offline map, rate the app, switch the theme, write to support, show the version. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val user = AppDriver(compose)

    @After
    fun stop() = user.close()

    @Test
    fun offlineMapRateThemeContactAndVersion() {
        user.home().tap(IconRegistry.settings)
        user.expect("the version") { user.shown().any { it.startsWith("Version: 1.") } }
        // the offline map downloads and its row shows the check
        user.tap("Offline map")
        user.expect("the check") { compose.onAllNodes(hasContentDescription(IconRegistry.check.glyph.toString())).fetchSemanticsNodes().isNotEmpty() }

        user.tap("Rate the app")
        user.expect("the rate dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // the theme popup offers the themes; Dark is picked and the app takes it
        user.tap("Theme")
        user.see("Light", "Dark")
        user.tap("Dark")
        user.expect(ThemeMode.Dark) { user.activity { ViewModelProvider(it)[MainViewModel::class.java] }.themeState.value == ThemeMode.Dark }

        user.tap("Contact us")
        val mail = user.activity { shadowOf(it).nextStartedActivity }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }
}

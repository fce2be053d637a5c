package com.quavimex.cleverguide.home

import android.app.Application
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.guide.EmailComposer
import app.guide.MapboxOfflineMapService
import app.guide.OfflineMapInitializer
import app.guide.RateDialogManager
import app.icons.IconRegistry
import app.main.ThemeMode
import app.model2.PopupResult
import app.settings.SettingsScreen
import app.settings.SettingsViewModel
import kotlin.coroutines.resume
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** Job 6: the settings download the offline map with progress, rate the app, switch the theme, write to support, show the version. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { HomeGraph(rule.activity).installOnWifi() }

    @After
    fun stop() = g.close()

    @Test
    fun offlineMapRateThemeContactAndVersion() {
        val vm = SettingsViewModel(g.navigator, g.prefs, g.data.deviceInfo, g.resources, EmailComposer(g.appContext, g.resources),
            RateDialogManager(g.appContext, g.resources, g.partnerApi, g.analytics),
            OfflineMapInitializer(g.appContext, g.network, g.prefs, g.popups, g.guides, MapboxOfflineMapService(g.context)),
            g.popups, g.analytics, g.theme)
        rule.setContent { g.Screen(vm) { SettingsScreen() } }
        rule.onNodeWithText("Version: ${g.data.deviceInfo.getAppVersion()}").assertExists()

        rule.onNodeWithText("Offline map").performClick()
        rule.settle { g.prefs.showHints && !vm.isDownloadingOffline.value }
        assertEquals(1f, vm.downloadProgress.value)
        rule.onNodeWithContentDescription(IconRegistry.check.glyph.toString()).assertExists()

        rule.onNodeWithText("Rate the app").performClick()
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())

        // the theme popup offers the themes; Dark is picked and the app takes it
        rule.onNodeWithText("Theme").performClick()
        rule.settle { g.asked.isNotEmpty() }
        assertEquals(listOf("Light", "Dark"), g.asked.last().items)
        g.asked.last().continuation.resume(PopupResult(true, 1))
        rule.settle { g.main.themeState.value == ThemeMode.Dark }

        rule.onNodeWithText("Contact us").performClick()
        val mail = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }
}

package com.quavimex.cleverguide.home

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.batteryoptimization.BatteryOptimizationScreen
import app.batteryoptimization.BatteryViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 7: on a device with MIUI's settings screens, each action of the battery dialog opens its own one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BatteryDialogTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { HomeGraph(rule.activity) }

    @After
    fun stop() = g.close()

    @Test
    fun eachActionOpensItsSettingsScreen() {
        val autostart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        val backgroundLimits = ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
        shadowOf(g.context.packageManager).apply { addActivityIfNotPresent(autostart); addActivityIfNotPresent(backgroundLimits) }
        val vm = BatteryViewModel(g.prefs, g.data.deviceInfo, g.resources)
        rule.setContent { g.Screen(vm) { BatteryOptimizationScreen() } }

        rule.onNodeWithText("Background limits").performClick()
        assertEquals(backgroundLimits, shadowOf(rule.activity).nextStartedActivity.component)
        rule.onNodeWithText("Autostart").performClick()
        assertEquals(autostart, shadowOf(rule.activity).nextStartedActivity.component)
        // accepting hides the dialog and, as a setting was opened, turns the pushes on
        rule.onNodeWithText("Done").performScrollTo().performClick()
        rule.onNodeWithText("Autostart").assertDoesNotExist()
        rule.settle { g.prefs.pushEnabled }
    }
}

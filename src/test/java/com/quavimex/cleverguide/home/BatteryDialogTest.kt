package com.quavimex.cleverguide.home

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.batteryoptimization.BatteryOptimizationScreen
import app.batteryoptimization.BatteryViewModel
import app.guide.LocalizedResources
import com.quavimex.cleverguide.data.DataGraph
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
    private val graph = DataGraph()

    @After
    fun stop() = graph.close()

    @Test
    fun eachActionOpensItsSettingsScreen() {
        val activity = rule.activity
        graph.appContext.filterState.value = activity
        val autostart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        val backgroundLimits = ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
        shadowOf(activity.packageManager).apply { addActivityIfNotPresent(autostart); addActivityIfNotPresent(backgroundLimits) }
        val vm = BatteryViewModel(graph.prefs, graph.deviceInfo, LocalizedResources(graph.context, graph.appContext))
        rule.setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides ownerOf(vm)) { BatteryOptimizationScreen() } }

        rule.onNodeWithText("Background limits").performClick()
        assertEquals(backgroundLimits, shadowOf(activity).nextStartedActivity.component)
        rule.onNodeWithText("Autostart").performClick()
        assertEquals(autostart, shadowOf(activity).nextStartedActivity.component)
        // accepting hides the dialog and, as a setting was opened, turns the pushes on
        rule.onNodeWithText("Done").performScrollTo().performClick()
        rule.onNodeWithText("Autostart").assertDoesNotExist()
        rule.settle { graph.prefs.pushEnabled }
    }
}

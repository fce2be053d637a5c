package com.quavimex.cleverguide.home

import android.content.ComponentName
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** On a device with MIUI's settings screens, the battery dialog of a downloaded route's page opens each of them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class BatteryDialogTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val user = AppDriver(compose)

    @After
    fun stop() = user.close()

    @Test
    fun eachActionOpensItsSettingsScreen() {
        val autostart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        val backgroundLimits = ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
        shadowOf(user.app.packageManager).apply { addActivityIfNotPresent(autostart); addActivityIfNotPresent(backgroundLimits) }
        user.home().tap("Routes")
        // the card's picture, above its title, opens the route; its page downloads it
        user.see("2. Old Town Walk")
        compose.onNodeWithText("2. Old Town Walk").performTouchInput { click(Offset(centerX, -100f)) }
        user.see("Square, cathedral and the market.")
        user.tap("Download")
        user.tap("Background limits")
        assertEquals(backgroundLimits, user.activity { shadowOf(it).nextStartedActivity }.component)
        // MIUI turns off battery optimization for an app in the same battery saver screen
        user.tap("Battery optimization")
        assertEquals(backgroundLimits, user.activity { shadowOf(it).nextStartedActivity }.component)
        user.tap("Autostart")
        assertEquals(autostart, user.activity { shadowOf(it).nextStartedActivity }.component)
        // accepting, at the end of the dialog's scroll, hides the dialog
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Autostart"))).performTouchInput { swipeUp() }
        compose.mainClock.advanceTimeBy(2000)
        user.tap("Done")
        user.expect("no dialog") { "Autostart" !in user.shown() }
    }
}

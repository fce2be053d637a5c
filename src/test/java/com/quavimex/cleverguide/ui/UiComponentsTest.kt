package com.quavimex.cleverguide.ui

import SegmentedControlRow
import android.app.Application
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.aldelia.SelectionDialog
import app.guide.PopupData
import app.guide.SolidIconMap
import app.icons.AlertDialogOptions
import app.icons.AppIcon
import app.model2.PopupResult
import app.theme.ThemedSurface
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.coroutines.resume

/** The shared UI: popups, segmented control, category icons, light and dark theme. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalCoroutinesApi::class)
class UiComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    private var shown by mutableStateOf<PopupData?>(null)

    /** Shows a popup the way PopupController does and hands back its future answer. */
    private fun ask(make: (CancellableContinuation<PopupResult>) -> PopupData): Deferred<PopupResult> =
        CoroutineScope(Dispatchers.Unconfined).async(start = CoroutineStart.UNDISPATCHED) {
            suspendCancellableCoroutine { shown = make(it) }
        }

    private fun answer(result: PopupResult) {
        shown?.continuation?.resume(result)
        shown = null
    }

    @Test
    fun eachPopupKindShowsAndAnswers() {
        rule.setContent {
            ThemedSurface {
                SelectionDialog(shown, { answer(PopupResult(true)) }, { answer(PopupResult(false)) },
                    { answer(PopupResult(true, it)) })
            }
        }
        ask { PopupData("Downloading", "", it, isProgress = true) }
        rule.onNodeWithText("Downloading").assertIsDisplayed()
        val pick = ask { PopupData("Theme", "", it, items = listOf("Light", "Dark")) }
        rule.onNodeWithText("Dark").performClick()
        rule.waitForIdle()
        assertEquals(PopupResult(true, 1), pick.getCompleted())
        val ok = ask { PopupData("Saved", "OK", it) }
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        assertEquals(true, ok.getCompleted().BooleanResult)
        val no = ask { PopupData("Delete the guide?", "Yes", it, disagreeLabel = "No") }
        rule.onNodeWithText("Delete the guide?").assertIsDisplayed()
        rule.onNodeWithText("No").performClick()
        rule.waitForIdle()
        assertEquals(false, no.getCompleted().BooleanResult)
    }

    @Test
    fun segmentedControlSwitchesTabs() {
        var selected by mutableStateOf(0)
        rule.setContent { SegmentedControlRow(selectedIndex = selected, items = listOf("Free", "Paid")) { selected = it } }
        rule.onNodeWithText("Paid").performClick()
        rule.waitForIdle()
        assertEquals(1, selected)
    }

    @Test
    fun categoryIconResolvesAndShows() {
        val icons = SolidIconMap()
        icons.registerSolidGlyphs()
        val glyph = icons.findGlyph("fa-landmark")!!
        assertEquals('\uf66f', glyph)
        rule.setContent { AppIcon(AlertDialogOptions.IconSetC(0, glyph)) }
        rule.onNodeWithContentDescription("\uf66f").assertIsDisplayed()
    }

    @Test
    fun themeSwitchesBetweenLightAndDark() {
        var dark by mutableStateOf(false)
        var light = false
        var background = Color.Unspecified
        rule.setContent {
            ThemedSurface(isDark = dark) {
                light = MaterialTheme.colors.isLight
                background = androidx.compose.material3.MaterialTheme.colorScheme.background
            }
        }
        assertEquals(true, light)
        val lightBackground = background
        dark = true
        rule.waitForIdle()
        assertEquals(false, light)
        assertNotEquals(lightBackground, background)
    }
}

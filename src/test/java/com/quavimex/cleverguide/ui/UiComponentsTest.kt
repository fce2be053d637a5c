/*
 * Tests the app's shared Compose components under Robolectric with a compose test rule. Popups go
 * through the state field shown: ask suspends a coroutine and places its continuation inside the
 * PopupData that SelectionDialog renders, and the dialog's callbacks call answer, which resumes
 * that continuation and clears the popup. Because ask starts undispatched on
 * Dispatchers.Unconfined, the popup is set before ask returns, and the Deferred completes inside
 * answer's resume call. That is why getCompleted can be read straight after waitForIdle. The other
 * tests render a component and then check the callback state, drawn pixels or theme colours it
 * produces.
 */
package com.quavimex.cleverguide.ui

import SegmentedControlRow
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.unit.dp
import app.aldelia.SelectionDialog
import app.galdalin.LoadMoreIndicator
import app.guide.PopupData
import app.guide.SolidIconMap
import app.icons.FaIconType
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
import org.robolectric.annotation.GraphicsMode
import kotlin.coroutines.resume

/** The shared UI: popups, segmented control, category icons, light and dark theme. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalCoroutinesApi::class)
class UiComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The popup SelectionDialog shows, or null for none; being Compose state, each assignment
     * recomposes the dialog.
     */
    private var shown by mutableStateOf<PopupData?>(null)

    /** Shows a popup the way PopupController does and hands back its future answer. */
    private fun ask(make: (CancellableContinuation<PopupResult>) -> PopupData): Deferred<PopupResult> =
        CoroutineScope(Dispatchers.Unconfined).async(start = CoroutineStart.UNDISPATCHED) {
            suspendCancellableCoroutine { shown = make(it) }
        }

    /**
     * Resumes the ask waiting on the current popup, then clears it, so a later answer with nothing
     * shown only sets null and never resumes the same continuation twice.
     */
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
        // This progress popup is never answered: the next ask overwrites shown, so its Deferred
        // stays incomplete.
        ask { PopupData("Downloading", "", it, isProgress = true) }
        rule.onNodeWithText("Downloading").assertIsDisplayed()
        val pick = ask { PopupData("Theme", "", it, items = listOf("Light", "Dark")) }
        rule.onNodeWithText("Dark").performClick()
        rule.waitForIdle()
        // Only the third dialog callback passes an index, so choosing Dark, item 1, must arrive as
        // PopupResult(true, 1).
        assertEquals(PopupResult(true, 1), pick.getCompleted())
        val ok = ask { PopupData("Saved", "OK", it) }
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        assertEquals(true, ok.getCompleted().BooleanResult)
        // With a disagreeLabel the popup offers a second button, and No must reach the false
        // callback.
        val no = ask { PopupData("Delete the guide?", "Yes", it, disagreeLabel = "No") }
        rule.onNodeWithText("Delete the guide?").assertIsDisplayed()
        rule.onNodeWithText("No").performClick()
        rule.waitForIdle()
        assertEquals(false, no.getCompleted().BooleanResult)
    }

    @Test
    fun segmentedControlSwitchesTabs() {
        var selected by mutableStateOf(0)
        // The click lambda writes the test's own state, so selected becomes 1 only if the control
        // reports the tapped index.
        rule.setContent { SegmentedControlRow(selectedIndex = selected, items = listOf("Free", "Paid")) { selected = it } }
        rule.onNodeWithText("Paid").performClick()
        rule.waitForIdle()
        assertEquals(1, selected)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun segmentedControlHighlightsOneSlotOfThree() {
        lateinit var view: View
        rule.setContent {
            view = LocalView.current
            SegmentedControlRow(Modifier.width(300.dp), selectedIndex = 0, items = listOf("A", "B", "C")) {}
        }
        rule.waitForIdle()
        // Draws the whole view into a bitmap; the NATIVE graphics mode is what gives real pixel
        // colours to compare.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // slots of 90.67 dp from x = 14 dp, the middle of the row's height at y = 34 dp, beside the labels
        val at = { x: Int -> (view.resources.displayMetrics.density).let { bitmap.getPixel((x * it).toInt(), (34 * it).toInt()) } }
        // The row is 300 dp wide, with 272 dp between its 14 dp sides, split into three slots of
        // 90.67 dp: x 30 is in slot 0 (14 to 104.67), 125 in slot 1 and 215 in slot 2. So the
        // selected slot must differ from slot 1, while unselected slots 1 and 2 must match.
        assertNotEquals(at(30), at(125))
        assertEquals(at(215), at(125))
    }

    @Test
    fun listLoadsMoreOnReachingItsEndNotOnLeavingIt() {
        val state = LazyListState()
        var loads = 0
        rule.setContent {
            // Twenty rows of 40 dp in a 200 dp column show five at a time, so the end is reached
            // only by scrolling.
            LazyColumn(Modifier.height(200.dp), state) { items(20) { Text("Row $it", Modifier.height(40.dp)) } }
            LoadMoreIndicator(state) { loads++ }
        }
        // Reaching row 19 must call the load callback exactly once; scrolling back to row 0
        // afterwards must not call it again.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(19)
        rule.waitForIdle()
        assertEquals(1, loads)
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        rule.waitForIdle()
        assertEquals(1, loads)
    }

    @Test
    fun categoryIconResolvesAndShows() {
        val icons = SolidIconMap()
        icons.registerSolidGlyphs()
        // registerSolidGlyphs must run before findGlyph; the !! makes an unknown name fail the
        // test here.
        val glyph = icons.findGlyph("fa-landmark")!!
        assertEquals('\uf66f', glyph)
        rule.setContent { AppIcon(FaIconType.IconSetC(0, glyph)) }
        // The assertion expects AppIcon to use the glyph character itself as its content
        // description.
        rule.onNodeWithContentDescription("\uf66f").assertIsDisplayed()
    }

    @Test
    fun themeSwitchesBetweenLightAndDark() {
        var dark by mutableStateOf(false)
        var light = false
        var background = Color.Unspecified
        rule.setContent {
            ThemedSurface(isDark = dark) {
                // Both values are captured during composition, so they hold whatever the last
                // recomposition read.
                light = MaterialTheme.colors.isLight
                // The Material3 scheme is read as well as the older Material colours, so the test
                // checks that ThemedSurface switches both.
                background = androidx.compose.material3.MaterialTheme.colorScheme.background
            }
        }
        assertEquals(true, light)
        val lightBackground = background
        // Setting dark recomposes ThemedSurface; waitForIdle lets that finish before light and
        // background are read again.
        dark = true
        rule.waitForIdle()
        assertEquals(false, light)
        assertNotEquals(lightBackground, background)
    }
}

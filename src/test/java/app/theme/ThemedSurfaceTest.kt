/*
 * Composes ThemedSurface once light and once dark and, inside each, reads both the Material 2
 * colors and the Material 3 color scheme that the surface provides. It collects eleven colour and
 * on-colour pairs per theme into one map, keyed by theme and index. The last pair in each theme is
 * the M3 background against the content colour the surface hands down. After composition settles,
 * every pair's contrast ratio must reach 2:1. The ratio is computed from relative luminance as
 * (lighter + 0.05) / (darker + 0.05).
 */
package app.theme

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Both themes as ThemedSurface hands them to the screens: each on-colour reads on the colour it stands on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemedSurfaceTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun eachOnColourContrastsWithItsColourInBothThemes() {
        // Filled from inside composition; a recomposition writes the same keys again rather than
        // adding entries.
        val pairs = mutableMapOf<String, Pair<Color, Color>>()
        rule.setContent {
            for (dark in listOf(false, true)) ThemedSurface(isDark = dark) {
                val m2 = androidx.compose.material.MaterialTheme.colors
                val m3 = MaterialTheme.colorScheme
                listOf(m2.primary to m2.onPrimary, m2.secondary to m2.onSecondary, m2.background to m2.onBackground,
                    m2.surface to m2.onSurface, m2.error to m2.onError, m3.primary to m3.onPrimary, m3.secondary to m3.onSecondary,
                    m3.background to m3.onBackground, m3.surface to m3.onSurface, m3.error to m3.onError, m3.background to LocalContentColor.current,
                ).forEachIndexed { i, pair -> pairs["dark=$dark #$i"] = pair }
            }
        }
        rule.waitForIdle()
        // 11 pairs times 2 themes; a smaller count means one theme's content never composed.
        assertTrue(pairs.size == 22)
        // white on white is 1:1 and white on light grey 1.6:1; the palettes' own accents with white reach 2.5:1
        for ((name, pair) in pairs) {
            val (l1, l2) = pair.first.luminance() to pair.second.luminance()
            // Worked case: black on white gives (1 + 0.05) / (0 + 0.05) = 21, while two identical
            // colours give exactly 1 and fail; the message names the theme and pair index.
            assertTrue("$name: $pair", (maxOf(l1, l2) + 0.05f) / (minOf(l1, l2) + 0.05f) >= 2f)
        }
    }
}

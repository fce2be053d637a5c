package com.quavimex.cleverguide.details

import android.app.Application
import android.net.ConnectivityManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.SavedStateHandle
import app.details.PaidRouteDetailsViewModel
import app.details.ScreenWithViewModel
import app.theme.ThemedSurface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 2: the paid tour page (RoutePaidDetails/{id}), from offline to loaded, and its sheets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaidTourPageTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { PagesGraph(rule.activity) }

    @After
    fun stop() = g.close()

    private fun tour(id: Int) = PaidRouteDetailsViewModel(SavedStateHandle(mapOf("partnerProductId" to id)), g.files,
        g.data.appContext, g.analytics, g.items, g.data.deviceInfo, g.navigator, g.network)

    @Test
    fun paidTourPage() {
        val network = shadowOf(g.context.getSystemService(ConnectivityManager::class.java))
        network.setDefaultNetworkActive(false)
        var vm by mutableStateOf(tour(2))
        rule.setContent { ThemedSurface { ScreenWithViewModel(vm) {} } }
        // Offline: the refresh screen; back online, refresh loads the tour and its photos
        network.setDefaultNetworkActive(true)
        rule.onNodeWithText("Обновить").performClick()
        rule.waitFor { vm.routeDetailsState.details != null }
        rule.onNodeWithContentDescription("${g.server.baseUrl}/cdn/photo/p2-1-medium.jpg", useUnmergedTree = true).assertExists()

        // The order card: price, old price, discount; booking opens the partner's page
        rule.onAllNodesWithText("90 $").onFirst().assertExists()
        rule.onNodeWithText("110").assertExists()
        rule.onNodeWithText("Discount 18%").assertExists()
        rule.onNodeWithText("Book").performScrollTo().performClick()
        assertEquals("${g.server.baseUrl}/tours/2", shadowOf(rule.activity).nextStartedActivity.dataString)

        // An About block opens its text in a sheet, which closes again
        rule.onNodeWithText("Format").performScrollTo().performClick()
        rule.onNodeWithText("private tour (foot), up to 6 people").assertExists()
        rule.onNodeWithContentDescription("\uF00D").performClick()
        rule.waitUntil { rule.onAllNodesWithText("private tour (foot), up to 6 people").fetchSemanticsNodes().isEmpty() }

        // The guide: scrolling down loads their tours; their sheet lists them and opens one
        rule.onNodeWithText("Mira — ", substring = true, useUnmergedTree = true).performScrollTo()
        rule.waitFor { vm.routeDetailsState.guideList != null }
        rule.onNodeWithText("Tours of this guide · 4", substring = true).assertExists()
        rule.onNodeWithText("Mira — ", substring = true, useUnmergedTree = true).performClick()
        rule.onNodeWithText("Guide · Mira").assertExists()
        rule.onNodeWithText("Churches of Valmora").performScrollTo().performClick()
        assertEquals("RoutePaidDetails/10", g.routes.last())
        rule.onNodeWithText("About the guide").performClick()

        // The price list with the price before the discount
        rule.onNodeWithText("Prices").performScrollTo()
        rule.onNodeWithText("110 $").assertExists()

        // A tour with twelve reviews: the reviews row opens their sheet, which loads the second page
        vm = tour(1)
        rule.waitFor { vm.routeDetailsState.items.size == 10 }
        rule.onAllNodesWithText("12 reviews").onFirst().performClick()
        rule.onNodeWithText("What travellers say").assertExists()
        rule.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(11)
        rule.waitFor { vm.routeDetailsState.items.size == 12 }
        assertEquals(12, vm.routeDetailsState.items.map { it.id }.toSet().size)
    }
}

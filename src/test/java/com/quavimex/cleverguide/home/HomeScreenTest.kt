package com.quavimex.cleverguide.home

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import app.download.RemoteDataManager as ArchiveService
import app.guide.AdManager
import app.guide.AdManager2
import app.guide.ItemRepository
import app.guide.RateDialogManager
import app.guide.RemoteDataManager
import app.guide.StringXorDecoder
import app.helpers.ItemLoader
import app.home.HomeScreen
import app.home.HomeViewModel
import app.home.list.HomeListViewModel
import app.icons.AlertDialogOptions
import app.icons.IconRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import partner.api.GuideApiService

/** Job 1: the home screen's tabs switch, and its top bar opens the settings, the map filter and the search. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val g by lazy { HomeGraph(rule.activity).installOnWifi() }

    @After
    fun stop() = g.close()

    @Test
    fun tabsSwitchAndTopBarOpensSettingsMapFilterAndSearch() {
        val home = HomeViewModel(g.showOnMap, g.navigator, g.serviceContext, RateDialogManager(g.appContext, g.resources, g.partnerApi, g.analytics),
            g.analytics, AdManager(g.guides, AdManager2(g.context, g.appContext, g.guides), g.appContext, g.analytics, g.network, g.popups),
            g.appContext, g.guides, g.resources, g.popups,
            RemoteDataManager(GuideApiService(g.appContext, StringXorDecoder(), g.network), g.guides, g.prefs, ArchiveService(StringXorDecoder()),
                g.files, g.context, g.appContext, g.analytics, g.network),
            SavedStateHandle(), ItemLoader(ItemRepository(g.partnerApi), g.appContext, g.network))
        val places = g.places()
        rule.setContent { g.Screen(home, HomeListViewModel(g.guides, g.files), g.routesTab(), g.mapScreen(), places) { HomeScreen() } }
        fun tap(icon: AlertDialogOptions) = rule.onNodeWithContentDescription(icon.glyph.toString()).performClick()

        // the home tab shows the guide
        rule.onNodeWithText("Valmora").assertExists()
        rule.onNodeWithText("A small harbour town with an old walled centre.").assertExists()
        tap(IconRegistry.settings)
        assertEquals("Settings", g.routes.last())
        rule.onNodeWithText("Routes").performClick()
        rule.settle { home.selectedTab.value == 1 }
        rule.onNodeWithText("1. Town and Bay").assertExists()
        // the map tab's bar has the category filter (the guide has categories)
        rule.onNodeWithText("Map").performClick()
        tap(IconRegistry.filter)
        assertEquals("HomeMapFilter", g.routes.last())
        // the places tab's bar opens the search, whose text narrows the places
        rule.onNodeWithText("Places").performClick()
        rule.onNodeWithText("Not now").performClick()
        tap(IconRegistry.clearFilter)
        rule.onNode(hasSetTextAction()).performTextInput("gate")
        rule.settle { places.uiStateFlow.value.places.map { it.name } == listOf("Salt Gate") }
        rule.onNodeWithText("Harbour Lighthouse").assertDoesNotExist()
    }
}

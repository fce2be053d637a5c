/*
 * Keeps the selected tab index as Compose state and saves it in SavedStateHandle under a key built
 * from the subclass's prefix. Selecting a tab also reports analytics, hides any dialog and
 * reapplies the locale.
 */
package map

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.guide.AnalyticsService
import app.guide.LocalizedResources
import app.guide.NavigationController
import app.guide.PreferencesViewModel
import app.map.MapTab
import app.utils.LocaleUpdater

abstract class TabViewModel(
    val navigator: NavigationController,
    private val analyticsService: AnalyticsService,
    private val appContext: PreferencesViewModel,
    private val resourcesProvider: LocalizedResources,
    private val savedStateHandle: SavedStateHandle) : ViewModel() {
    companion object

    private val _selectedTab = mutableIntStateOf(0)
    val selectedTab: State<Int> get() = _selectedTab
    abstract val statePrefix: String
    private val tabStateKey get() = statePrefix + "_TAB_STATE"
    /**
     * Falls back to 0 when nothing is saved, so the result is never null and the HOME fallback in
     * init never applies.
     */
    fun getSavedTab(): Int? = savedStateHandle.get<Int>(tabStateKey) ?: 0
    /**
     * Any index not listed is reported as home.
     */
    private fun tabNameFor(tab: Int) = when(tab) {
        MapTab.HOME.value -> "home"
        MapTab.ROUTES.value -> "routes"
        MapTab.PLACES.value -> "places"
        MapTab.MAP.value -> "map"
        else -> "home"
    }

    private fun saveTab(tab: Int) {
        savedStateHandle[tabStateKey] = tab
    }

    open fun selectTab(tab: Int, onRoute: Boolean) {
        // For example, the routes tab with onRoute true is reported as "routes on route".
        val name = tabNameFor(tab) + (if (onRoute) " on route" else "")
        analyticsService.reportEvent("Tab selected", mapOf("tab" to name))
        _selectedTab.value = tab
        saveTab(tab)
        navigator.hideDialog()
        // Throws unless activityState holds a non-null Context.
        LocaleUpdater.setLocale(appContext.activityState.value!!, appContext.contentLanguage)
    }

    /**
     * Restores the saved tab on creation and reports it as a selection with onRoute set to false.
     */
    init { selectTab(getSavedTab() ?: MapTab.HOME.value, false) }
}

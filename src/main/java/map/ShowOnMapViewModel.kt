/*
 * Base tab view model that also carries a show-on-map context. It passes the other dependencies
 * straight to TabViewModel and exposes the context's tab id.
 */
package map

import androidx.lifecycle.SavedStateHandle
import app.guide.AnalyticsService
import app.guide.LocalizedResources
import app.guide.NavigationController
import app.guide.PreferencesViewModel
import app.guide.ShowOnMapContext

abstract class ShowOnMapViewModel(
    private val showOnMapContext: ShowOnMapContext,
    navigator: NavigationController,
    analyticsService: AnalyticsService,
    appContext : PreferencesViewModel,
    resourcesProvider: LocalizedResources,
    savedStateHandle: SavedStateHandle
) : TabViewModel(
    navigator,
    analyticsService,
    appContext,
    resourcesProvider,
    savedStateHandle
) {
    /**
     * Read from the context on every access rather than cached.
     */
    val contextTabId get() = showOnMapContext.tabId
}

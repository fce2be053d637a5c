/*
 * Drives the home screen and does startup work when it is created. Hilt builds it, and it extends
 * ShowOnMapViewModel with the HOME state prefix. It caches whether the guide has categories for
 * the top bar and offers navigation to settings and the map filter. Its init block enables
 * analytics sending, opens route details while a background tour is active, preloads ads and
 * applies the content locale. It then launches one coroutine that shows the rate dialog and then
 * starts the scheduled download, and another that calls load on the item loader.
 */
package app.home

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.download.GuideRepository
import app.guide.AdManager
import app.guide.AnalyticsService
import app.guide.LocalizedResources
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.PopupController
import app.guide.PreferencesViewModel
import app.guide.RateDialogManager
import app.guide.RemoteDataManager
import app.guide.ShowOnMapContext
import map.ShowOnMapViewModel
import app.background.BackgroundServiceContext
import app.helpers.ItemLoader
import app.utils.LocaleUpdater
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class HomeViewModel @Inject constructor(
    showOnMapContext: ShowOnMapContext,
    navigator: NavigationController,
    private val backgroundServiceContext: BackgroundServiceContext,
    private val rateService: RateDialogManager,
    analyticsService: AnalyticsService,
    adManager: AdManager,
    private val appContext: PreferencesViewModel,
    private val guideRepository: GuideRepository,
    private val resourcesProvider: LocalizedResources,
    private val popupService: PopupController,
    private val remoteDataManager: RemoteDataManager,
    savedStateHandle: SavedStateHandle,
    private val priceCurrencyService: ItemLoader,
) : ShowOnMapViewModel(showOnMapContext, navigator, analyticsService, appContext, resourcesProvider, savedStateHandle) {
    override val statePrefix: String
        get() = "HOME"

    /**
     * This is read once at construction, so later changes to the guide's categories do not update
     * the top bar, and a null category list counts as none.
     */
    private val hasCategories: Boolean =
        guideRepository.getGuide().categories?.isNotEmpty() == true

    init {
        analyticsService.enableDataSending()
        if (backgroundServiceContext.isActive()) {
            // The route is "<label>/<id>"; isActive() is true only while a tour state is held.
            val route = NavTarget.RouteDetailsTarget.label + "/" + backgroundServiceContext.tourState()!!.routeId
            navigator.navigateTo(route)
        }
        adManager.preloadAds()
        // activityState must hold a value at this point, because the !! throws if it is null.
        LocaleUpdater.setLocale(appContext.activityState.value!!, appContext.contentLanguage)
        viewModelScope.launch {
            // The rate dialog waits 500 ms, and the download starts about 1000 ms after the dialog
            // call returns. Both steps run in order in one coroutine on viewModelScope, so
            // clearing the view model cancels any that are still pending.
            delay(500L)
            withContext(Dispatchers.Main) {
                rateService.showRateDialog(viewModelScope)
            }
            withContext(Dispatchers.IO) {
                delay(1000L)
                remoteDataManager.runScheduledDownload(viewModelScope)
            }
        }
        viewModelScope.launch {
            priceCurrencyService.load()
        }
    }

    fun isCategoriesAvailable(): Boolean = hasCategories

    fun goToMapFilter() {
        navigator.navigateTo(NavTarget.HomeMapFilterTarget.label)
    }

    fun goToSettings() {
        navigator.navigateTo(NavTarget.SettingsTarget.label)
    }

    companion object
}

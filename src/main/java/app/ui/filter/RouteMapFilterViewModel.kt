/*
 * Mirrors the show-other-places preference into Compose state and writes toggles back to the
 * repository. init collects the preference flow in viewModelScope, so collection ends when the
 * view model is cleared. init also reports one analytics event each time an instance is created.
 */
package app.ui.filter

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.guide.AnalyticsService
import app.guide.NavigationController
import app.download.PrefsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class RouteMapFilterViewModel @Inject constructor(
    val preferenceRepository: PrefsRepository,
    private val navigator: NavigationController,
    private val analyticsService: AnalyticsService,
) : ViewModel() {

    /**
     * Starts false and shows that value until showOtherPlacesFlow, the setting the route map reads,
     * first emits.
     */
    val enabledState: MutableState<Boolean> = mutableStateOf(false)

    init {
        viewModelScope.launch {
            preferenceRepository.showOtherPlacesFlow.collect { enabled ->
                enabledState.value = enabled
            }
        }
        analyticsService.reportEvent("Route map filter opened")
    }

    fun goBack() {
        navigator.navigateBack()
    }

    fun onCheckedStateChange(enabled: Boolean) {
        // The state is set before the save is launched, so the switch moves without waiting for
        // the repository write.
        enabledState.value = enabled
        viewModelScope.launch {
            preferenceRepository.setShowOtherPlaces(enabled)
        }
    }
}

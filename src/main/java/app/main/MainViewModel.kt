package app.main

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import app.download.PrefsRepository
import app.guide.AnalyticsService
import app.guide.DeviceInfo
import app.guide.GuideSync
import app.guide.LocationPermissionManager
import app.guide.NavigationController
import app.guide.PopupController
import app.guide.PopupData
import app.guide.PreferencesViewModel
import app.guide.SolidIconMap
import app.guide.VoiceCatalog
import app.helpers.PreferenceHelper
import app.model2.PopupResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/**
 * The activity's view model: the start state (guide downloaded or not), the theme, the popup on
 * screen, the navigation controller, and the settings of a first start.
 */
class MainViewModel(
    private val preferenceRepository: PrefsRepository,
    val navigator: NavigationController,
    val appContext: PreferencesViewModel,
    val deviceService: DeviceInfo,
    private val voiceService: VoiceCatalog,
    private val iconMap: SolidIconMap,
    private val guideSync: GuideSync,
    private val locationPermissionManager: LocationPermissionManager,
    val analyticsService: AnalyticsService,
    val popupService: PopupController,
    private val context: Context,
    private val themeService: PreferenceHelper,
) : ViewModel() {
    /** The app's navigation controller, kept across recreation of the activity. */
    val navController = mutableStateOf<NavHostController?>(null)

    /** The popup on screen, until it is answered. */
    val pendingRequestState = mutableStateOf<PopupData?>(null)

    /** True once the main guide is downloaded: the app shows its screens, else the onboarding. */
    val guideDownloaded = mutableStateOf(false)

    /** True until the stored settings are read; the splash screen stays while it is. */
    private val loading = MutableStateFlow(true)
    val loadingFlow: StateFlow<Boolean> = loading

    val themeState = mutableStateOf(themeService.getStyle())

    init {
        iconMap.registerSolidGlyphs()
        viewModelScope.launch {
            preferenceRepository.autoSyncFlow.collect {
                guideDownloaded.value = it
                loading.value = false
            }
        }
        viewModelScope.launch { themeService.observeStyle().collect { themeState.value = it } }
    }

    /**
     * Sets up the settings of a first start once the stored ones are read: the content language
     * follows the device's ("ru", else "en") and gets its default voice. Then the data of an
     * older install is taken over.
     */
    fun initSettings() {
        viewModelScope.launch {
            preferenceRepository.autoSyncFlow.first()
            if (appContext.contentLanguage.isBlank()) {
                appContext.setContentLanguage(if (context.resources.configuration.locales[0].language == "ru") "ru" else "en")
            }
            voiceService.setVoiceForLanguage(appContext.contentLanguage)
            guideSync.syncGuide()
        }
    }

    fun setForeground(foreground: Boolean) {
        appContext.foreground.value = foreground
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        viewModelScope.launch { locationPermissionManager.emitEvent(requestCode, permissions, grantResults) }
    }

    fun commonPopupConfirm() = answerPopup(PopupResult(true))

    fun commonPopupDismiss() = answerPopup(PopupResult(false))

    fun commonListItemClick(index: Int) = answerPopup(PopupResult(true, index))

    /** Closes the popup on screen as dismissed (PopupController.dismiss()). */
    fun dismissPopup() = commonPopupDismiss()

    // Clears the popup and resumes its caller once.
    private fun answerPopup(result: PopupResult) {
        val popup = pendingRequestState.value ?: return
        pendingRequestState.value = null
        if (popup.continuation.isActive) popup.continuation.resume(result)
    }
}

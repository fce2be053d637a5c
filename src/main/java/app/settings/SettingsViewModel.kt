/*
 * Backs the settings screen with Compose state and user actions: it seeds the offline-map flag
 * from stored preferences, then handles theme choice, the support email, rating, back navigation
 * and the offline map download. The download path collects a flow of ApiState values into progress
 * and completion state and saves success to PrefsRepository. Any error becomes an error report
 * plus a popup. Coroutines started here use viewModelScope, so they end when the view model is
 * cleared.
 */
package app.settings

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiState
import app.download.PrefsRepository
import app.guide.AnalyticsService
import app.guide.DeviceInfo
import app.guide.EmailComposer
import app.guide.LocalizedResources
import app.guide.NavigationController
import app.guide.OfflineMapInitializer
import app.guide.PopupController
import app.guide.RateDialogManager
import app.helpers.PreferenceHelper as ThemeService
import com.quavimex.cleverguide.R
import kotlinx.coroutines.launch

/**
 * View model of the settings screen.
 */
internal class SettingsViewModel(
    private val navigator: NavigationController,
    val preferenceRepository: PrefsRepository,
    private val deviceService: DeviceInfo,
    private val resourcesProvider: LocalizedResources,
    private val emailService: EmailComposer,
    private val rateService: RateDialogManager,
    private val downloadMapManager: OfflineMapInitializer,
    private val popupService: PopupController,
    private val analyticsService: AnalyticsService,
    private val themeService: ThemeService
) : ViewModel() {

    /**
     * Observable state the screen reads; isOfflineMapDownloaded is seeded in init and set on
     * success, while the other two are written only by downloadPressed.
     */
    val isOfflineMapDownloaded = mutableStateOf(false)
    val isDownloadingOffline = mutableStateOf(false)
    val downloadProgress = mutableStateOf(0.01f)
    /**
     * Built once at construction as "<localized label>: <app version>", so it does not change for
     * the life of this instance.
     */
    val appVersionString = "${resourcesProvider.getString(R.string.app_version)}: ${deviceService.getAppVersion()}"

    /**
     * The offline map check starts from the saved preference. The event is logged once per view
     * model instance.
     */
    init {
        isOfflineMapDownloaded.value = preferenceRepository.offlineMapDownloaded

        analyticsService.reportEvent("Settings opened")
    }

    fun changeTheme() {
        // The popup suspends until the user picks, so it runs in a coroutine; its Int result is
        // compared with the current theme's ordinal and saved only when it differs, so choosing
        // the current theme writes nothing.
        viewModelScope.launch {
            val newTheme = popupService.showPermissionPopup()
            if (newTheme != themeService.theme.ordinal) {
                themeService.saveTheme(newTheme)
            }
        }
    }

    fun emailPressed() {
        emailService.sendEmail(
            "support@app.example",
            resourcesProvider.getString(R.string.email_subject),
            resourcesProvider.getString(R.string.email_text),
        )
    }

    fun downloadPressed() {
        // Ignores taps while a download is already marked as running.
        if (isDownloadingOffline.value) {
            return
        }
        viewModelScope.launch {
            try {
                // The busy flag is raised from the callback rather than here, so it turns on only
                // once prepareOfflineMap invokes it; a null flow means nothing is collected and
                // the finally block just clears the flag.
                val downloadFlow = downloadMapManager.prepareOfflineMap(this) {
                    isDownloadingOffline.value = true
                }
                downloadFlow?.collect { state ->
                    when (state) {
                        is ApiState.Success -> {
                            isOfflineMapDownloaded.value = true
                            preferenceRepository.setOfflineMapDownloaded(true)
                        }

                        is ApiState.Error -> {
                            // Rethrowing ends collection and sends flow errors into the same catch
                            // as exceptions from preparation, so both are reported and shown the
                            // same way.
                            throw state.exception
                        }

                        is ApiState.Progress -> {
                            downloadProgress.value = state.progress
                        }
                    }
                }
            } catch (e: Exception) {
                analyticsService.reportError("Download map offline error", e)
                popupService.showSimplePopup()
            } finally {
                // Runs after success, error or cancellation alike, so the guard above is released
                // in every case.
                isDownloadingOffline.value = false
            }
        }
    }

    fun onBackPressed() {
        navigator.navigateBack()
    }

    fun ratePressed() {
        // The manager is handed viewModelScope, so any coroutine it launches in that scope is tied
        // to this view model's lifetime.
        rateService.showDialog(viewModelScope)
    }
}

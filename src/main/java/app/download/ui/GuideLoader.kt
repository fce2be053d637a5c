/*
 * Loads a downloadable resource from a view model. Callers either set the resource through
 * setResourceAndLoad or go through requestNotificationPermission, and both paths end in loadGuide.
 * loadGuide runs on viewModelScope and passes a chain of gates: a busy download service, a
 * power-save popup, an in-progress flag, and offline and mobile-data checks. Only then does it
 * hand the resource id, content language, reload flag and voice choice to the background manager.
 * Progress events from the result are written into one shared loading state that the UI reads
 * through stateHolder, and failures end in a popup chosen by connectivity.
 */
package app.download.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.background.BackgroundManager
import app.background.DownloadContext
import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.DeviceInfo
import app.guide.FileStorage
import app.guide.LocalizedResources
import app.guide.NetworkChecker
import app.guide.PopupController
import app.guide.PreferencesViewModel
import app.guide.VoiceCatalog
import app.player.DownloadProgress
import app.strings.StringKeys
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class GuideLoader(
    private val resourcesProvider: LocalizedResources,
    private val fileService: FileStorage,
    private val backgroundManager: BackgroundManager,
    private val appContext: PreferencesViewModel,
    private val voiceService: VoiceCatalog,
    private val downloadBackgroundServiceContext: DownloadContext
,
    private val guideRepository: GuideRepository,
    private val connectivityService: NetworkChecker,
    private val popupService: PopupController,
    private val analyticsService: AnalyticsService,
    private val deviceService: DeviceInfo
) : ViewModel() {
    /**
     * Single mutable state shared by every method here: isLoading keeps loads from overlapping,
     * while progress, isEnabled and message are written here and read through stateHolder.
     */
    private val loadingState = DownloadState()
    /**
     * These accessors hand the injected collaborators to callers outside the view model.
     */
    fun getAppContext() = appContext
    fun getResourcesProvider() = resourcesProvider
    fun getGuideRepository() = guideRepository
    fun getBackgroundManager() = backgroundManager
    /**
     * Checks POST_NOTIFICATIONS against the activity currently held in activityState.
     */
    private fun hasNotificationPermission(): Boolean {
        val appContext = appContext.activityState.value as Context
        return ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * True when the system says a rationale should be shown, which picks the popup branch in
     * requestNotificationPermission.
     */
    private fun shouldShowNotificationRationale(): Boolean {
        val activity = appContext.activityState.value as Activity
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Opens this app's page in system settings, addressed by a package URI, so the user can grant
     * the permission by hand.
     */
    private fun openAppDetails(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivity(intent)
    }

    /**
     * Public wrapper over the private loadGuide that passes serious straight through.
     */
    fun reloadGuide(serious: Boolean) {
        loadGuide(serious)
    }

    private val progressState = MutableStateFlow(0f)

    private val statusMessage = MutableStateFlow("")
    val stateHolder: DownloadButtonState get() = loadingState

    /**
     * Returns at once because the work runs in a coroutine on viewModelScope; a cancellation
     * inside the try reaches the catch block as a CancellationException.
     */
    private fun loadGuide(serious: Boolean = false) {
        viewModelScope.launch {

            // A resource that is not yet cached cannot start while the download service reports
            // busy; a cached one passes this gate.
            if (!backgroundManager.isCached(resourceId.value) && downloadBackgroundServiceContext.isBusy()
            ) {
                popupService.showTermsPopup()
                return@launch
            }

            var isEnable = true

            // Returns whether loading may go on: if the user accepts the popup, the result of
            // requestBatterySaverSettings decides; if they decline, loading goes on anyway.
            suspend fun disableBatterySaver(): Boolean {
                analyticsService.logEvent("Show disable energy saving popup")
                return if (popupService.showLogoutPopup()) {
                    analyticsService.logEvent("Disable energy saving mode")
                    deviceService.requestBatterySaverSettings()
                } else {
                    analyticsService.logEvent("Dont disable energy saving mode")
                    true
                }
            }

            if (deviceService.isPowerSaveMode() && !serious) {
                isEnable = disableBatterySaver()
            }

            // This return comes before isLoading is set, so a refusal leaves the loading state
            // untouched.
            if (!isEnable) return@launch


            // The check and the assignment have no suspension point between them, so a second
            // launch in this scope sees isLoading already true and exits.
            if (loadingState.isLoading) return@launch

            loadingState.isLoading = true

            // Wi-Fi wins whenever present; for example, internet true and Wi-Fi false gives
            // "Mobile", and neither gives "No Connection".
            val networkType = when {
                connectivityService.hasInternetConnection() && !connectivityService.hasWifiConnection() -> "Mobile"
                connectivityService.hasWifiConnection() -> "WIFI"
                else -> "No Connection"
            }

            analyticsService.logEventWithParams(
                "Load guide clicked",
                mapOf(
                    "resourceId" to resourceId.value,
                    "energySaving" to deviceService.isPowerSaveMode(),
                    "lowMemory" to deviceService.getMemoryInfo().lowMemory,
                    "availMem" to deviceService.getMemoryInfo().availMem,
                    "Network" to networkType
                )
            )

            try {
                if (resourceId.value == 4006) analyticsService.logSpecialEvent()
                // Downloading goes ahead only when notifyIfOffline returns false.
                var shouldDownload = !connectivityService.notifyIfOffline()

                // On mobile data and without serious, the popup's answer replaces the earlier
                // decision.
                if (connectivityService.hasInternetConnection() && !connectivityService.hasWifiConnection() && !serious) {
                    shouldDownload = popupService.showWelcomePopup()
                }

                if (!shouldDownload) return@launch

                // A small non-zero value marks the start before the first progress event arrives;
                // the catch block logs whatever progress was reached.
                loadingState.progress = 0.001f

                // The coroutine scope is passed as the last argument, and reload is the value last
                // stored by setResourceAndLoad.
                val downloadFlow = backgroundManager.download(
                    resourceId.value,
                    appContext.contentLanguage,
                    reload,
                    resourcesProvider.getString(StringKeys.defaultVoiceName),
                    voiceService.getSavedVoiceId(),
                    this
                )

                if (resourceId.value == 4006) {
                    analyticsService.logEvent("Load guide started")
                } else {
                    analyticsService.logEventWithParams(
                        "Load resource started",
                        mapOf("resourceId" to resourceId.value)
                    )
                }

                // Each Progress event overwrites progress and Finished changes nothing; Error is
                // logged and rethrown, so the catch block handles it like any other failure.
                for (result in downloadFlow) {
                    when (result) {
                        is DownloadProgress.Progress -> {
                            loadingState.progress = result.progress
                        }
                        is DownloadProgress.Finished -> {
                        }
                        is DownloadProgress.Error -> {
                            analyticsService.logEvent("DownloadFileResult.Error")
                            throw result.error
                        }
                    }
                }

                // After the results end, progress goes back to idle unless resource 4006 is
                // recorded as downloaded.
                if (!appContext.isGuideDownloaded(4006)) loadingState.progress = 0f

                // With two or more categories, the ids of those marked isDefaultGroup are saved as
                // the selection; a single category or null leaves the saved ids alone.
                guideRepository.getGuide().categories?.let { categories ->
                    if (categories.size > 1) {
                        val defaultGroupsIds = categories
                            .filter { it.isDefaultGroup }
                            .map { it.id }
                        appContext.saveSelectedIds(defaultGroupsIds)
                    }
                }

                // Reached only when the results ended without an Error and nothing threw.
                guideRepository.storeFlag(true)
            } catch (e: Exception) {
                // The memory info is fetched anew for each field.
                analyticsService.logEventWithParams(
                    "DownloadProgress",
                    mapOf(
                        "progress" to loadingState.progress,
                        "energySaving" to deviceService.isPowerSaveMode(),
                        "lowMemory" to deviceService.getMemoryInfo().lowMemory,
                        "availableMemory" to deviceService.getMemoryInfo().availMem,
                        "totalMemory" to deviceService.getMemoryInfo().totalMem,
                        "memoryThreshold" to deviceService.getMemoryInfo().threshold,
                    )
                )

                // Cancellation is only logged and shows no popup; the progress goes back to idle
                // and the message is kept.
                if (e is CancellationException) {
                    analyticsService.logError("DownloadCancellationException",e)
                    loadingState.progress = 0f
                } else {
                    handleLoadError(e)
                }
            } finally {
                // Runs on every exit from the try, including success, the early return and
                // failure, so a later call is not blocked by a stale flag.
                loadingState.isLoading = false
            }
        }
    }

    /**
     * Ignored while a load runs. On API 33+ without the permission, the rationale case asks
     * through a popup: accepting opens app settings without loading, and declining loads anyway.
     * Without a rationale, only isEnabled is set and nothing loads. With the permission, or below
     * API 33, it loads directly.
     */
    fun requestNotificationPermission(serious: Boolean = false) {
        if (loadingState.isLoading) return

        if (!hasNotificationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (shouldShowNotificationRationale()) {
                viewModelScope.launch {
                    if (popupService.showRatingPopup()) {
                        // Settings open only when an activity is held and it is not finishing.
                        if ((appContext.activityState.value as Activity?)?.isFinishing == false) {
                            (appContext.activityState.value as Activity?)?.let { openAppDetails(it) }
                        }
                    } else {
                        loadGuide(false)
                    }
                }
            } else {
                loadingState.isEnabled = true
            }
        } else {
            loadGuide(false)
        }
    }

    /**
     * Both are written by setResourceAndLoad and read by loadGuide; resourceId is Compose state
     * that starts at 0.
     */
    private var reload = false
    private val resourceId = mutableStateOf(0)
    /**
     * reload takes the serious value. When the resource is already ready, it loads right away
     * with serious = true, which skips the power-save and mobile-data popups.
     */
    suspend fun setResourceAndLoad(resourceId: Int, serious: Boolean) {
        this.resourceId.value = resourceId
        this.reload = serious
        updateLoadingMessage()
        // An uncached resource only gets its message updated here and waits for a later load
        // request.
        if (backgroundManager.isCached(resourceId)) {
            loadingState.isEnabled = false
            loadGuide(true)
        }
    }
    /**
     * Only clears isEnabled; a load already running is not stopped.
     */
    fun dismissLoading() {
        loadingState.isEnabled = false
    }

    /**
     * Logs the error, resets progress to idle, refreshes the message from the archive on disk,
     * then shows a popup chosen by connectivity.
     */
    private suspend fun handleLoadError(e: Exception) {
        analyticsService.logError("Load resource", e)
        loadingState.progress = 0f
        updateLoadingMessage()
        loadByConnectivity()
    }

    private fun updateLoadingMessage() {
        // A non-empty archive file for the current id selects the file-exists text; a size of 0
        // selects the missing-file text.
        if (fileService.getFileSize(backgroundManager.getArchiveName(resourceId.value)) > 0) {
            loadingState.message = resourcesProvider.getString(StringKeys.fileExistsMessage)
        } else loadingState.message = resourcesProvider.getString(StringKeys.fileMissingMessage)
    }

    /**
     * Without internet the confirm popup is shown, otherwise the simple popup.
     */
    private suspend fun loadByConnectivity() {
        if (!connectivityService.hasInternetConnection())
            popupService.showConfirmPopup()
        else popupService.showSimplePopup()
    }
}

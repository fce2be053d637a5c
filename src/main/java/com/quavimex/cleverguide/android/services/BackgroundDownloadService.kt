/*
 * Runs a foreground service that downloads one guide or route model per service instance. A
 * Download intent launches a coroutine in lifecycleScope that calls
 * remoteDataManager.downloadModel; its progress callback refreshes the notification and the shared
 * DownloadContext state. When the download returns, the coroutine checks whether the id belongs to
 * a route or a guide, updates the download lists in DownloadContext and posts a notification.
 * finishDownload then stops the service. Any other intent action cancels the running job and stops
 * the service after 500 ms.
 */
package com.quavimex.cleverguide.android.services

import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.DeviceInfo
import app.guide.LocalizedResources
import app.guide.PreferencesViewModel
import app.guide.RemoteDataManager
import app.guide.StatusLabelProvider
import app.model.DownloadStatus
import app.model.PlaybackAction
import app.notification.NotificationHelper as ServiceNotifications
import app.notification2.NotificationHelper
import app.background.DownloadContext
import app.utils.ResourceHelper as IdParser
import app.utils.MutableFlag
import com.quavimex.cleverguide.R
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

@AndroidEntryPoint
class BackgroundDownloadService : BaseService() {
    /**
     * This is set by the Download action; a second Download while it is non-null throws, and any
     * other action cancels it.
     */
    private var job: Job? = null

    @Inject
    lateinit var remoteDataManager: RemoteDataManager

    @Inject
    lateinit var preferencesViewModel: PreferencesViewModel

    @Inject
    lateinit var notificationManager: NotificationHelper

    @Inject
    lateinit var resourcesProvider: LocalizedResources

    @Inject
    lateinit var guideRepository: GuideRepository

    @Inject
    lateinit var downloadStatusService: StatusLabelProvider

    @Inject
    lateinit var downloadBackgroundServiceContext: DownloadContext

    @Inject
    lateinit var analyticsService: AnalyticsService

    @Inject
    lateinit var deviceService: DeviceInfo

    /**
     * This flag is shared by every notification call of this service instance.
     */
    private val isNotificationChannelCreated = MutableFlag()
    /**
     * Holds the last non-empty url received; the foreground notification is built from it.
     */
    private var currentUrl: String = ""

    private suspend fun downloadGuide(
        name: String,
        url: String,
        downloadMap: Boolean?,
        scope: CoroutineScope
    ) {
        // The id parsed from the url serves as the notification id and is matched against cached
        // guide and route ids.
        val id = IdParser.parseIdFromUrl(url)
        // Cached guide matching the id directly or through one of its routes, or null
        val matchingGuide = guideRepository.getCachedGuide()?.guides?.find { it.id == id }
            ?: guideRepository.getCachedGuide()?.routes?.find { it.id == id }?.let {
                // For a route match the whole cached result is taken, so fileObjective comes from
                // its alternativeId.
                guideRepository.getCachedGuide()
            }
        // A null downloadMap gives deleteOld = true and useVers = false; true gives false and
        // true; false gives false and false.
        val onlyMetadata = downloadMap == null
        val downloadMapValue = downloadMap ?: false
        remoteDataManager.downloadModel(
            url, { progress, status ->
                updateNotification(scope, id, name, url, progress, status)
            },
            scope,
            deleteOld = onlyMetadata,
            useVers = downloadMapValue,
            fileObjective = matchingGuide?.alternativeId,
            withPreProgress = guideRepository.getCachedGuide() != null
        )
        // This waits one second after downloadModel returns, before the caller reads the
        // repository.
        delay(1_000)
    }

    private fun updateNotification(
        scope: CoroutineScope,
        id: Int,
        name: String,
        url: String,
        progress: Float,
        status: DownloadStatus
    ) {
        // Throws CancellationException once the job is cancelled, so no progress notification is
        // posted after a cancel.
        scope.ensureActive()
        // Progress is a fraction, so 0.42 is shown as 42 percent.
        ServiceNotifications.showNotification(
            downloadStatusService.labelFor(status),
            listOf(PlaybackAction.ABORT_DOWNLOADING),
            id,
            name,
            this,
            (100 * progress).toInt(),
            resourcesProvider,
            isNotificationChannelCreated
        )
        val currentState = downloadBackgroundServiceContext.state.value
        // Only url, status and progress are replaced; other fields of the current state are kept,
        // and a null state stays null.
        downloadBackgroundServiceContext.updateState(currentState?.copy(url = url, status = status, progress = progress))
    }

    private fun finishDownload(noError: Boolean) {
        // Finish is reported only on success (a failure or a cancel reported Error); the state keeps
        // it for the observers, and the service stops either way.
        if (noError) {
            downloadBackgroundServiceContext.updateStatus(DownloadStatus.Finish)
        }
        // The notification is removed together with leaving the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf();
    }

    private fun startForegroundNotification(
        name: String,
        url: String,
        progress: Float = 0f,
        downloadFileStatuses: DownloadStatus = DownloadStatus.Data
    ) {
        val id = IdParser.parseIdFromUrl(url)
        // Progress 0 and the Data status label are the defaults for the first notification.
        ServiceNotifications.startForegroundNotification(
            downloadStatusService.labelFor(downloadFileStatuses),
            listOf(PlaybackAction.ABORT_DOWNLOADING),
            id,
            name,
            this@BackgroundDownloadService,
            (progress * 100).toInt(),
            resourcesProvider,
            isNotificationChannelCreated,
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) -1 else ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
    }

    override fun onDestroy() {
        analyticsService.log("Download job destroy")
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        analyticsService.logEvent(
            "onLowMemoryDownloadService",
            mapOf("lowMemory" to deviceService.getMemoryInfo().lowMemory)
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A restarted sticky service can receive a null intent; the service then stays sticky and
        // starts nothing.
        if (intent == null) {
            Log.e("BackgroundDownloadService", "Intent is null")
            return START_STICKY
        }
        val url = intent.getStringExtra("url")
        val name = intent.getStringExtra("name")
        val downloadMapString = intent.getStringExtra("downloadMap")
        // Maps "true" (any case) to true, any other non-empty text to false, and null or "" to
        // null.
        val downloadMap =
            if (downloadMapString?.isNotEmpty() == true) downloadMapString.toBoolean() else null
        if (url?.isNotEmpty() == true)
            currentUrl = url
        // A Download action without a url ends here and is not restarted by the system.
        if (url.isNullOrEmpty() && intent.action == "com.quavimex.cleverguide.test.action.Download") {
            return START_NOT_STICKY
        }

        when (intent.action) {
            "com.quavimex.cleverguide.test.action.Download" -> {
                if (job != null) {
                    throw Exception("We are trying to create download job twice")
                }
                // lifecycleScope cancels this job when the service is destroyed.
                job = lifecycleScope.launch {
                    // This suspends on the main-immediate dispatcher, so onStartCommand reaches
                    // startForegroundNotification before the download begins.
                    delay(50)
                    var noError = true
                    try {
                        // The coroutine's own scope is passed, so progress callbacks observe its
                        // cancellation.
                        downloadGuide(name!!, url!!, downloadMap, this)
                        val id = IdParser.parseIdFromUrl(url)
                        val guide = guideRepository.getGuide()
                        // Is route?
                        if (guide.routes.any { it.id == id }) {
                            downloadBackgroundServiceContext.addDownloads(listOf(id.toString()))
                            notificationManager.postNotification(
                                resourcesProvider.getString(R.string.route_downloaded),
                                name
                            )
                        }
                        // Is guide need update?
                        else if (guide.guides?.any { it.id == id } == true || guide.id == id) {
                            var filteredRoutes =
                                guide.routes.filter { it.guideId == id }

                            // Main guide without routes bound to it: take the routes bound to no guide
                            if (guide.id == id && !filteredRoutes.any()) {
                                filteredRoutes = guide.routes.filter { it.guideId == null }
                            }
                            val routes = filteredRoutes.map { it.id.toString() }.toList()
                            downloadBackgroundServiceContext.addDownloads(routes)
                            downloadBackgroundServiceContext.removeDownloads(listOf(id.toString()))
                            downloadBackgroundServiceContext.addGuide(id)
                            notificationManager.postNotification(
                                resourcesProvider.getString(R.string.technic_update_exists),
                                name
                            )
                        }
                        analyticsService.log("BackgroundDownloadService all data ready")
                    } catch (e: Exception) {
                        noError = false
                        downloadBackgroundServiceContext.reportError(e)
                    }
                    finishDownload(noError)
                }
                // This runs right after the launch, while the coroutine is still in its 50 ms
                // delay.
                startForegroundNotification(name!!, currentUrl)
                return START_STICKY
            }

            else -> {
                // Any action other than Download, such as the abort button on the notification,
                // lands here.
                analyticsService.log("Job cancelled from notification")
                // A null job, where no download was started, is skipped and the service still
                // stops.
                job?.cancel()
                lifecycleScope.launch {
                    // After 500 ms the service stops without setting the Finish status.
                    delay(500)
                    finishDownload(false)
                }
                return START_NOT_STICKY
            }
        }
    }
}

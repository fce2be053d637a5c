/*
 * Sets the injected properties of a BackgroundDownloadService; each static method copies its value
 * into one property of the given service and does nothing else. No method reads a property another
 * one writes, so they can run in any order, and a repeated call replaces the earlier value.
 */
package app.playback

import app.background.DownloadContext
import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.DeviceInfo
import app.guide.LocalizedResources
import app.guide.PreferencesViewModel
import app.guide.RemoteDataManager
import app.guide.StatusLabelProvider
import app.notification2.NotificationHelper
import com.quavimex.cleverguide.android.services.BackgroundDownloadService

/** Sets the @Inject fields of BackgroundDownloadService, as the component calls it. */
object DownloadServiceInjector {
    @JvmStatic fun injectRemoteDataManager(service: BackgroundDownloadService, value: RemoteDataManager) { service.remoteDataManager = value }
    @JvmStatic fun injectPreferencesViewModel(service: BackgroundDownloadService, value: PreferencesViewModel) { service.preferencesViewModel = value }
    /**
     * NotificationHelper is stored as notificationManager, not under its type name.
     */
    @JvmStatic fun injectNotificationHelper(service: BackgroundDownloadService, value: NotificationHelper) { service.notificationManager = value }
    @JvmStatic fun injectLocalizedResources(service: BackgroundDownloadService, value: LocalizedResources) { service.resourcesProvider = value }
    @JvmStatic fun injectGuideRepository(service: BackgroundDownloadService, value: GuideRepository) { service.guideRepository = value }
    /**
     * StatusLabelProvider goes into downloadStatusService.
     */
    @JvmStatic fun injectStatusLabelProvider(service: BackgroundDownloadService, value: StatusLabelProvider) { service.downloadStatusService = value }
    /**
     * DownloadContext goes into downloadBackgroundServiceContext.
     */
    @JvmStatic fun injectDownloadContext(service: BackgroundDownloadService, value: DownloadContext) { service.downloadBackgroundServiceContext = value }
    @JvmStatic fun injectAnalyticsService(service: BackgroundDownloadService, value: AnalyticsService) { service.analyticsService = value }
    @JvmStatic fun injectDeviceInfo(service: BackgroundDownloadService, value: DeviceInfo) { service.deviceService = value }
}

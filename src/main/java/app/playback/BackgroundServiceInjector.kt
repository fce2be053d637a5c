/*
 * Sets the injected properties of a BackgroundService, one static method per dependency, each
 * assigning its value to one property of the given service and doing nothing else. Each method
 * writes a different property, so the shown code needs no call order among them, and calling one
 * twice replaces the earlier value.
 */
package app.playback

import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.AudioPlayer
import app.guide.DeviceInfo
import app.guide.LocalizedResources
import app.guide.LocationService
import app.guide.PreferencesViewModel
import com.quavimex.cleverguide.android.services.BackgroundService

/** Sets the @Inject fields of BackgroundService, as the component calls it. */
object BackgroundServiceInjector {
    @JvmStatic fun injectBackgroundServiceContext(service: BackgroundService, value: BackgroundServiceContext) { service.backgroundServiceContext = value }
    @JvmStatic fun injectAudioPlayer(service: BackgroundService, value: AudioPlayer) { service.audioPlayer = value }
    @JvmStatic fun injectGuideRepository(service: BackgroundService, value: GuideRepository) { service.guideRepository = value }
    @JvmStatic fun injectBackgroundManager(service: BackgroundService, value: BackgroundManager) { service.backgroundManager = value }
    /**
     * The property name differs from the type: LocalizedResources goes into resourcesProvider.
     */
    @JvmStatic fun injectLocalizedResources(service: BackgroundService, value: LocalizedResources) { service.resourcesProvider = value }
    @JvmStatic fun injectLocationService(service: BackgroundService, value: LocationService) { service.locationService = value }
    /**
     * A PreferencesViewModel is stored under the name appContext.
     */
    @JvmStatic fun injectPreferencesViewModel(service: BackgroundService, value: PreferencesViewModel) { service.appContext = value }
    @JvmStatic fun injectAnalyticsService(service: BackgroundService, value: AnalyticsService) { service.analyticsService = value }
    /**
     * DeviceInfo goes into deviceService.
     */
    @JvmStatic fun injectDeviceInfo(service: BackgroundService, value: DeviceInfo) { service.deviceService = value }
}

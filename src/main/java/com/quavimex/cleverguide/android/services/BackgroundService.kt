/*
 * Runs the app's foreground playback service, choosing on the first start command between a tour
 * controller and an audio controller by the type of the shared background-service state. The
 * chosen ServiceController receives startF and stopF as callbacks, so it decides when the service
 * enters the foreground with a notification and when the service tears itself down. Every start
 * command's intent action is then passed to handleCommand, and its result is the restart mode
 * returned to the system.
 */
package com.quavimex.cleverguide.android.services

import android.content.Intent
import android.content.pm.ServiceInfo
import android.util.Log
import androidx.lifecycle.LifecycleService
import com.quavimex.cleverguide.CleverGuideApp
import com.quavimex.cleverguide.R
import dagger.hilt.android.AndroidEntryPoint
import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.AppContext
import app.guide.AudioPlayer
import app.guide.DeviceInfo
import app.guide.LocalizedResources
import app.guide.LocationService
import javax.inject.Inject
import app.notification.NotificationHelper
import app.playback.AudioBackgroundServiceManager
import app.playback.TourBackgroundServiceManager
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.service.ServiceController
import app.states.AudioBackgroundServiceState
import app.states.TourBackgroundServiceState
import app.utils.LocaleUpdater
import app.utils.MutableFlag
import app.di.ServiceComponent
import dagger.hilt.android.internal.managers.ServiceComponentManager

private const val TAG = "BackgroundService"
/**
 * The same id is used to build and to post the foreground notification, so each startF call
 * replaces the shown notification instead of adding another.
 */
private const val NOTIFICATION_ID = 19904006

@AndroidEntryPoint
class BackgroundService : LifecycleService() {
    @Inject
    lateinit var backgroundServiceContext: BackgroundServiceContext
    @Inject
    lateinit var audioPlayer: AudioPlayer
    @Inject
    lateinit var guideRepository: GuideRepository
    @Inject
    lateinit var backgroundManager: BackgroundManager
    @Inject
    lateinit var resourcesProvider: LocalizedResources
    @Inject
    lateinit var locationService: LocationService
    @Inject
    lateinit var appContext: AppContext
    @Inject
    lateinit var analyticsService: AnalyticsService
    @Inject
    lateinit var deviceService: DeviceInfo

    /**
     * Null until the first start command creates it, then kept for the service's lifetime; startF
     * dereferences it with !!, so startF must only be reached through the controller.
     */
    private var serviceController: ServiceController? = null
    /**
     * Set only when a tour controller is built; it selects serviceName and whether onDestroy logs.
     */
    private var isTourService: Boolean = false
    /**
     * One flag instance is handed to every buildNotification call, so its state carries over
     * between repeated startF calls.
     */
    private var isNotificationChannelCreated = MutableFlag()

    private fun startF() {
        Log.d(TAG, "Start Foreground is calling")

        // The notification's actions come from the controller, so they reflect what it allows at
        // the moment startF runs.
        val commandToControl =
            serviceController!!.getAvailableActions()
        val title = resourcesProvider.getString(R.string.tap_to_return_to_app)

        val notification = NotificationHelper.buildNotification(
            this,
            NOTIFICATION_ID,
            title,
            serviceController!!.name,
            actions = commandToControl,
            resourcesProvider = resourcesProvider,
            isNotificationChannelCreated = isNotificationChannelCreated
        )
        // Before API 33 the two-argument form is used; from API 33 on, the audio controller
        // declares media playback and any other controller falls back to the types listed in the
        // manifest.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            startForeground(NOTIFICATION_ID, notification)
        } else {
            startForeground(
                NOTIFICATION_ID,
                notification,
                if (serviceController is AudioBackgroundServiceManager) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
            )
        }
    }

    private fun stopF() {
        analyticsService.log(serviceName + " stop called")
        // Clearing the shared state means a fresh instance started later without new state goes to
        // the else branch and stops at once.
        backgroundServiceContext.updateState(null)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    val serviceName: String
        get() = if (isTourService) "Tour Background Service" else "Audio Background Service"

    override fun onCreate() {
        // The component sets the @Inject fields before the service runs (Hilt's service base)
        (ServiceComponentManager(this).generatedComponent() as ServiceComponent).inject(this)
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the tour variant logs its destruction.
        if (isTourService) {
            analyticsService.log(serviceName + " destroyed")
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()

        // getMemoryInfo is called once per value, so the two fields may come from separate
        // snapshots.
        val params = mapOf(
            "lowMemory" to deviceService.getMemoryInfo().lowMemory,
            "totalMemory" to deviceService.getMemoryInfo().totalMem,
        )
        analyticsService.trackEvent("onLowMemoryAudioAndTourService", params)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        super.onStartCommand(intent, flags, startId)
        // The locale is reapplied on every command, before the controller runs, so it follows
        // appContext.language as that changes.
        LocaleUpdater.setLocale(this, appContext.language)
        // The controller is chosen only once; later commands reuse it even if the shared state has
        // since changed type.
        if (serviceController == null){
            when (backgroundServiceContext.state.value) {
                is TourBackgroundServiceState -> {
                    isTourService = true
                    Log.d(TAG, "Tour Background Service is creating")

                    // The tour controller gets the application's scope rather than this service's
                    // lifecycleScope, while still receiving the service lifecycle.
                    val appScope = (applicationContext as CleverGuideApp).scope

                    serviceController = TourBackgroundServiceManager(
                        startF = ::startF,
                        stopF = ::stopF,
                        backgroundServiceContext = backgroundServiceContext,
                        audioPlayer = audioPlayer,
                        guideRepository = guideRepository,
                        resourcesProvider = resourcesProvider,
                        locationService = locationService,
                        backgroundManager = backgroundManager,
                        lifecycle = lifecycle,
                        lifecycleScope = appScope,
                        analyticsService = analyticsService
                    )
                }

                is AudioBackgroundServiceState -> {
                    Log.d(TAG, "Audio Background Service is creating")
                    serviceController = AudioBackgroundServiceManager(
                       startF = ::startF,
                       stopF = ::stopF,
                       backgroundServiceContext =  backgroundServiceContext,
                       audioPlayer =  audioPlayer,
                       backgroundManager =  backgroundManager,
                       guideRepository =  guideRepository,
                        analyticsService = analyticsService
                    )
                }

                else -> {
                    // Any other state, including null, leaves nothing to play, so the service
                    // stops and asks not to be restarted.
                    stopF()
                    return START_NOT_STICKY
                }
            }
        }

        if(serviceController == null){
            stopF()
            return START_NOT_STICKY
        }

        // A null intent, as on a sticky restart, becomes an empty action string for the
        // controller.
        val action = intent?.action ?: ""

        return serviceController!!.handleCommand(action)
    }
}

/*
 * Extends the audio manager into a tour mode that follows one route. INIT, or an empty action,
 * starts location listening, and PLAY accepts each triggeredAudioFileId from the shared
 * TourBackgroundServiceState only once. Route places requested while a track is paused or playing
 * go into a FIFO queue; skip, whether called by the SKIP action or at the end of a track, takes
 * the queue head and plays it. While the service context is active, the end of a track continues
 * the tour instead of stopping the service. The cached route, queue and accepted ids are held per
 * instance, and stopping also stops location listening.
 */
package app.playback

import android.app.Service
import android.util.Log
import androidx.lifecycle.Lifecycle
import timber.log.Timber
import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.AudioPlayResult
import app.guide.AudioPlayer
import app.guide.LocalizedResources
import app.guide.LocationService
import app.model.PlaybackAction
import app.player.PlaybackState
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.states.TourBackgroundServiceState
import com.quavimex.cleverguide.R
import com.quavimex.cleverguide.common.entity.Place
import com.quavimex.cleverguide.common.entity.Route
import kotlinx.coroutines.CoroutineScope

class TourBackgroundServiceManager(
    startF: () -> Unit,
    stopF: () -> Unit,
    backgroundServiceContext: BackgroundServiceContext,
    audioPlayer: AudioPlayer,
    guideRepository: GuideRepository,
    private val resourcesProvider: LocalizedResources,
    private val locationService: LocationService,
    backgroundManager: BackgroundManager,
    private val lifecycle: Lifecycle,
    private val lifecycleScope: CoroutineScope,
    analyticsService: AnalyticsService
): AudioBackgroundServiceManager(startF, stopF, backgroundServiceContext, audioPlayer, backgroundManager, guideRepository, analyticsService) {
    /**
     * Filled by the first getRoute call and not refreshed afterwards.
     */
    private var route: Route? = null
    private var queued = false
    /**
     * Audio ids waiting to play; skip always takes index 0 first.
     */
    private val queuedAudioFileIds = ArrayList<Int>()
    /**
     * Nothing in this class removes entries, so each triggered id is played through PLAY at most
     * once per instance.
     */
    private val acceptedTriggeredIds = ArrayList<Int>()

    /**
     * The as? cast yields null when the state is of another type.
     */
    private fun getTourState(): TourBackgroundServiceState? = getServiceContext().state.value as? TourBackgroundServiceState

    /**
     * Keeps only route places that have audio.
     */
    private fun getRoutePlaces(): List<Place> {
        return getGuideRepository().getGuide().places
            .filter { getRoute().places.contains(it.id) }
            .filter { it.audioFileId != null}
    }

    /**
     * With ended false (manual skip), this stops the player and publishes Ended for the current id
     * so observers see the track finish. handleEnded passes true because the track has already
     * ended. Clearing paused keeps the next playAudio from resuming the old track.
     */
    private fun skip(ended: Boolean = false) {
        Log.d("TourServiceManager", "Skip calling")
        if (!ended) {
            resetState()

            if (getTourState()?.audioFileId != null) {
                getServiceContext().updateState(getTourState()?.copy(result = AudioPlayResult.Ended(getTourState()!!.audioFileId!!)))
            }
        }
        setPaused(null)
        if (queuedAudioFileIds.isNotEmpty()) {
            val audioFileId = queuedAudioFileIds[0]
            queuedAudioFileIds.removeAt(0)
            // Position is cleared so startPlayback does not seek the new track to the previous
            // track's offset.
            getServiceContext().updateState(getTourState()?.copy(position = null))
            playAudio(audioFileId)
        }

        // A pending triggered id marks the queue as waiting and also drops the stored position.
        if (getTourState()?.triggeredAudioFileId != null) {
            queued = true
            getServiceContext().updateState(getTourState()?.copy(position = null))
        } else {
            queued = false
        }
    }

    /**
     * Example: paused false gives PAUSE, SKIP and STOP, true gives PLAY, SKIP and STOP, and null
     * gives STOP only.
     */
    override fun getAvailableActions(): List<PlaybackAction> {
        val actions = ArrayList<PlaybackAction>()
        if (getPaused() != null) {
            actions += if (getPaused() != false) {
                PlaybackAction.PLAY
            } else {
                PlaybackAction.PAUSE
            }
            actions += PlaybackAction.SKIP
        }
        actions += PlaybackAction.STOP
        return actions
    }

    override fun handleCommand(action: String): Int {
        // Stop when the service state can't be read
        try {
            getTourState()
        } catch (e: Exception) {
            getStopAction()()
            return Service.START_NOT_STICKY
        }
        Log.d("TourServiceManager", "Action calling: $action")
        getAnalyticsService().logEvent("Tour Background Service: Action calling: $action")
        // The action only sets these flags; the work happens after the when. Listening wins if
        // both flags are set.
        var shouldPlay = false
        var shouldListen = false
        var audioFileId: Int? = null
        when (action) {
            "", "com.quavimex.cleverguide.moscow.action.INIT" -> {
                shouldListen = true
            }

            "com.quavimex.cleverguide.moscow.action.OUT" -> {
                queued = false
            }

            "com.quavimex.cleverguide.moscow.action.PLAY" -> {
                // A repeated PLAY for an accepted id plays nothing but still reaches the start
                // action below.
                if (getTourState()?.triggeredAudioFileId != null) {
                    if (!acceptedTriggeredIds.contains(getTourState()?.triggeredAudioFileId)) {
                        acceptedTriggeredIds.add(getTourState()?.triggeredAudioFileId!!)
                        audioFileId = getTourState()?.triggeredAudioFileId
                        shouldPlay = true
                    }
                }
            }

            "com.quavimex.cleverguide.moscow.action.FORCE_PLAY" -> {
                // FORCE_PLAY bypasses the accepted-id check and plays the current audioFileId.
                if (getTourState()?.audioFileId != null) {
                    audioFileId = getTourState()?.audioFileId
                    shouldPlay = true
                }
            }

            "com.quavimex.cleverguide.moscow.action.REPLAY" -> {
                // Example: triggered 7 and current 5 plays 7, while equal ids do nothing.
                if (getTourState()?.triggeredAudioFileId != getTourState()?.audioFileId) {
                    if (getTourState()?.triggeredAudioFileId != null) {
                        audioFileId = getTourState()?.triggeredAudioFileId
                        shouldPlay = true
                    }
                }
            }

            "com.quavimex.cleverguide.moscow.action.SKIP" -> {
                skip()
            }

            "com.quavimex.cleverguide.moscow.action.STOP_PLAY" -> {
                resetState()
            }

            else -> return super.handleCommand(action)
        }

        if (shouldListen) {
            locationService.startListening(lifecycle, lifecycleScope)
        } else if (shouldPlay) {
            // shouldPlay is only set together with a non-null audioFileId.
            playAudio(audioFileId!!)
        }
        Log.d("TourServiceManager", "Action called: $action")
        getAnalyticsService().logEvent("Tour Background Service: Action called: $action")
        getStartAction()()
        return Service.START_STICKY
    }

    override val name: String
        get() {
            // When idle with no session, the title shows the tour label and route name instead of
            // the track lookup.
            if (getTourState()?.state == PlaybackState.NONE && getPaused() == null) {
                return "${resourcesProvider.getString(R.string.tour_title)} ${getRoute().name}"
            }
            return super.name
        }

    fun getRoute(): Route {
        if (route == null) {
            // first throws if no route has the state's routeId, including when the state is null.
            route = getGuideRepository().getGuide().routes.first { it.id == getTourState()?.routeId }
        }
        return requireNotNull(route) { "Route is empty but it should not be possible" }
    }

    /**
     * Example: paused with track 3 loaded and place 5 requested queues 5, then the base call
     * resumes 3. While playing, 5 is queued and the call returns. With paused null the request
     * goes straight to the base.
     */
    override fun playAudio(audioFileId: Int) {
        Timber.tag("TourServiceManager").d("Play calling")
        val place = getRoutePlaces().find { it.audioFileId == audioFileId }

        // During a session, a route place that isn't loaded is queued. When the player is busy it
        // waits for skip instead of interrupting. A player neither busy nor paused plays it at once
        // below, so it is not queued then.
        if (getPaused() != null) {
            if (getTourState() == null || getTourState()?.loadedAudioFileId == null || getTourState()?.loadedAudioFileId != audioFileId) {
                if (place != null) {
                    if (getPaused() == true || getAudioPlayer().isPlaying()) queuedAudioFileIds += place.audioFileId!!
                    if (getAudioPlayer().isPlaying()) {
                        return
                    }
                }
            }
        }

        super.playAudio(audioFileId)
    }

    override fun handleEnded() {
        // Resetting loadedAudioFileId keeps loadAudio from treating the ended track as still
        // loaded.
        getServiceContext().updateState(getTourState()?.copy(loadedAudioFileId = 0))
        // While the context is active, the tour goes on to the next queued place. Otherwise the
        // base stops the whole session.
        if (getServiceContext().isActive()) {
            getServiceContext().updateState(
                getTourState()?.copy(
                    state = PlaybackState.NONE
                )
            )
            skip(true)
            getStartAction()()
        } else {
            super.handleEnded()
        }
    }

    override fun stopPlayback() {
        Timber.tag("TourServiceManager").d("Stopping foreground")
        // Location updates stop before the base clears the shared state.
        locationService.stopListening()
        super.stopPlayback()
    }

    /**
     * Paused and the queued flag are cleared, but queuedAudioFileIds keeps its entries.
     */
    override fun resetState() {
        Log.d("TourServiceManager", "Stop audio calling")
        super.resetState()
        setPaused(null)
        queued = false
    }
}

/*
 * Runs audio playback for a background service, driven by action strings passed to handleCommand.
 * Each handled action other than an unknown one calls the start callback afterwards. Playback
 * state lives in the shared BackgroundServiceContext: every method reads it through currentState
 * and replaces it with modified copies. The local paused flag adds a three-way session marker.
 * playAudio either resumes a paused track or selects a new one, then collects the player's result
 * flow in a coroutine, and the end of a track stops the session by default. Subclasses override
 * playAudio, handleEnded, stopPlayback and resetState to change that flow.
 */
package app.playback

import android.app.Service
import android.util.Log
import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.AudioPlayResult
import app.guide.AudioPlayer
import app.model.PlaybackAction
import app.player.PlaybackState
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.service.ServiceController
import app.states.AudioBackgroundServiceState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collectIndexed
import kotlinx.coroutines.launch

open class AudioBackgroundServiceManager(
    private val startF: () -> Unit,
    private val stopF: () -> Unit,
    private val backgroundServiceContext: BackgroundServiceContext,
    private val audioPlayer: AudioPlayer,
    private val backgroundManager: BackgroundManager,
    private val guideRepository: GuideRepository,
    private val analyticsService: AnalyticsService
): ServiceController {
    /**
     * Null means no session (initially and after stopPlayback), true is set by pausePlayback and
     * false by startPlayback; getAvailableActions and playAudio branch on all three values.
     */
    private var paused: Boolean? = null
    /**
     * Looks for a place with the current audioFileId, then a route, then falls back to the guide
     * itself. With no state, audioFileId is null, so a place or route without audio can match.
     */
    override val name: String
        get() {
            val audioFileId = currentState?.audioFileId
            val place = guideRepository.getGuide().places.firstOrNull { it.audioFileId == audioFileId }
            if (place != null) return place.name
            val guide = guideRepository.getGuide()
            // When the guide's own id differs and no route matches, the name is an empty string.
            if (guide.audioFileId != audioFileId) {
                val route = guide.routes.firstOrNull {
                    it.audioFileId == audioFileId
                }
                return route?.name ?: ""
            }
            return guide.name
        }

    private val currentState: AudioBackgroundServiceState?
        get() = backgroundServiceContext.state.value

    /**
     * Example: paused null gives only STOP, true gives PLAY and STOP, false gives PAUSE and STOP.
     */
    override fun getAvailableActions(): List<PlaybackAction> {
        val actions = ArrayList<PlaybackAction>()
        if (paused == true) actions += PlaybackAction.PLAY
        if (paused == false) actions += PlaybackAction.PAUSE
        actions += PlaybackAction.STOP
        return actions
    }

    private fun pausePlayback() {
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause()
        }
        // This stores progress as a fraction for startPlayback's seekToFraction, e.g. 30000 of
        // 120000 ms gives 0.25. Float division means a zero duration yields NaN or infinity rather
        // than an exception.
        val position = audioPlayer.getCurrentPosition().toFloat() / audioPlayer.getDuration().toFloat()
        // With no current state, copy is skipped and null is written. The !! throws if a state
        // exists without an audioFileId.
        backgroundServiceContext.updateState(
            currentState?.copy(
                state = PlaybackState.PAUSED,
                position = position,
                result = AudioPlayResult.Paused(currentState?.audioFileId!!)
            )
        )
        paused = true
    }

    override fun handleCommand(action: String): Int {
        Log.d("AudioBackgroundServiceManager", "Start Command")
        // Stop when the service state can't be read
        try {
            // The property is read only to see whether reading it throws. START_NOT_STICKY keeps
            // the system from recreating the service.
            currentState
        } catch (e: Exception) {
            stopF()
            return Service.START_NOT_STICKY
        }
        when (action) {
            "com.quavimex.cleverguide.moscow.action.PLAY" -> {
                if (currentState?.audioFileId != null) {
                    playAudio(currentState?.audioFileId!!)
                }
            }
            "com.quavimex.cleverguide.moscow.action.REPLAY" -> {
                // REPLAY runs in GlobalScope, so startF below can run before playback starts.
                GlobalScope.launch {
                    if (currentState?.audioFileId != null) {
                        playAudio(currentState?.audioFileId!!)
                    }
                }
            }
            "com.quavimex.cleverguide.moscow.action.SEEK" -> {
                if (currentState?.position != null) {
                    audioPlayer.seekToFraction(currentState?.position!!)
                }
            }
            "com.quavimex.cleverguide.moscow.action.PAUSE" -> {
                pausePlayback()
            }
            else -> {
                // Unknown actions end the session and return without calling startF.
                stopPlayback()
                return Service.START_STICKY
            }
        }
        startF()
        return Service.START_STICKY
    }

    /**
     * These accessors expose the constructor values to subclasses such as
     * TourBackgroundServiceManager.
     */
    fun getStartAction(): () -> Unit = startF

    fun getStopAction(): () -> Unit = stopF

    fun getServiceContext(): BackgroundServiceContext = backgroundServiceContext

    fun getAudioPlayer(): AudioPlayer = audioPlayer

    fun getGuideRepository(): GuideRepository = guideRepository

    fun getAnalyticsService(): AnalyticsService = analyticsService

    protected fun getPaused(): Boolean? = paused

    protected fun setPaused(value: Boolean?) {
        paused = value
    }

    /**
     * When paused, this resumes the current track even if a different audioFileId is passed. A
     * playing track makes the call a no-op. Errors are logged to analytics with the matching place
     * or route name instead of being rethrown.
     */
    open fun playAudio(audioFileId: Int) {
        try {
            if (paused == true) {
                startPlayback()
                return
            }
            if (audioPlayer.isPlaying()) return

            loadAudio(audioFileId)
            startPlayback()
        } catch (e: Exception) {
            val place = guideRepository.getGuide().places.firstOrNull { it.audioFileId == audioFileId }
            var name = place?.name
            if (name == null) {
                val route = guideRepository.getGuide().routes.firstOrNull { it.audioFileId == audioFileId }
                name = route?.name
            }
            Log.d("AudioBackgroundServiceManager", "Play exception$e")
            analyticsService.logError("Play in background error. AudioFileId: $audioFileId" + ". Name: $name", e)
        }
    }

    /**
     * This seeks to the stored fraction, marks the state PLAYING and clears paused. It then writes
     * each emitted result into the state, calling handleEnded when the player emits Ended.
     */
    private fun startPlayback() {
        if (currentState?.position != null) {
            audioPlayer.seekToFraction(currentState?.position!!)
        }
        backgroundServiceContext.updateState(currentState?.copy(state = PlaybackState.PLAYING))
        paused = false
        GlobalScope.launch {
            audioPlayer.play().collectIndexed { _, value ->
                backgroundServiceContext.updateState(
                    currentState?.copy(
                        result = value
                    )
                )
                if (value is AudioPlayResult.Ended) {
                    handleEnded()
                }
            }
        }
    }

    private fun loadAudio(audioFileId: Int) {
        // Skipping selectTrack for the already loaded track keeps its position for a resume.
        if (currentState?.loadedAudioFileId == audioFileId) {
            return
        }
        Log.d("AudioBackgroundServiceManager", "Load before")
        audioPlayer.selectTrack(audioFileId)
        Log.d("AudioBackgroundServiceManager", "Load after")
        backgroundServiceContext.updateState(
            currentState?.copy(
                loadedAudioFileId = audioFileId,
                audioFileId = audioFileId
            )
        )
    }

    open fun handleEnded() {
        stopPlayback()
    }

    /**
     * Paused is cleared first so that later calls are not treated as a resume. The shared state is
     * nulled last.
     */
    open fun stopPlayback() {
        paused = null
        audioPlayer.stop()
        stopF()
        backgroundServiceContext.updateState(null)
    }

    /**
     * The cast throws if the state is null. audioFileId and position are kept, but clearing
     * loadedAudioFileId forces the next loadAudio to select the track again.
     */
    open fun resetState() {
        audioPlayer.stop()
        val state = (backgroundServiceContext.state.value as AudioBackgroundServiceState).copy(
            loadedAudioFileId = null,
            state = PlaybackState.NONE
        )
        backgroundServiceContext.updateState(state)
    }
}

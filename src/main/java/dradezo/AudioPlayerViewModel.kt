/*
 * Holds the audio player state for the place currently on screen and publishes it as uiState,
 * which combines slider progress with the playing flag. Service state updates flow through
 * processAudio, and positions written to sliderValue reach sliderProgress through a 100 ms sample.
 * playPlace toggles playback and reports analytics. onCurrentPlaceChanged must set the current
 * place first, because onSeek and processAudio act only when the audio id matches currentPlaceId,
 * which starts at 0.
 */
package dradezo

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.AudioPlayResult
import app.guide.FileStorage
import app.guide.LocalizedResources
import app.guide.PopupController
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectIndexed
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.states.AudioBackgroundServiceState as AudioState

class AudioPlayerViewModel(
    val backgroundServiceContext: BackgroundServiceContext,
    val backgroundManager: BackgroundManager,
    private val fileService: FileStorage,
    private val analyticsService: AnalyticsService,
    private val guideRepository: GuideRepository,
    private val popupService: PopupController,
    private val resourcesProvider: LocalizedResources
) : ViewModel() {

    /**
     * uiState publishes this value; onSeek and processAudio write it directly, and sampled
     * sliderValue writes it too.
     */
    private val sliderProgress = MutableStateFlow(0f)
    /**
     * Reaches the UI only through the 100 ms sample, so several writes within one period collapse
     * to the latest.
     */
    private val sliderValue = MutableStateFlow(0f)
    private val isPlaying = MutableStateFlow(false)

    private var currentPlaceId = mutableStateOf(0)

    /**
     * Upstream stays active for 5 s after the last subscriber leaves; subscribers see
     * AudioPlayerState.default until the first combine.
     */
    val uiState: StateFlow<AudioPlayerState> = combine(
        sliderProgress, isPlaying
    ) { progress, playing ->
        AudioPlayerState(progress, playing)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AudioPlayerState.default)

    init {
        viewModelScope.launch {
            sliderValue
                .sample(100)
                .collect { sliderProgress.value = it }
        }

        viewModelScope.launch {
            // Every emitted service state, including null, is passed to processAudio.
            backgroundServiceContext.state.collectIndexed(::processAudio)
        }
    }

    /**
     * The toggle follows the local isPlaying flag, not the service's state: if isPlaying is false
     * it becomes true and playback starts; if it is true, playback pauses.
     */
    suspend fun playPlace(audioFileId: Int) {
        if (!backgroundManager.isGuideAvailable(audioFileId)) {
            return
        }

        val audioState = backgroundServiceContext.state.value
        if (audioState != null) {
            val currentId = audioState.audioFileId
            // Playback that belongs to no audio id or to another one is stopped before the toggle.
            if (currentId == null || currentId != audioFileId) {
                backgroundManager.stopPlayback(false)
            }
        }

        val wasPlaying = isPlaying.value
        isPlaying.value = !wasPlaying

        if (wasPlaying) {
            backgroundManager.pause()
        } else {
            // An empty (but present) name falls back to the route, then to the guide itself
            val placeName = run {
                // If no place has this id, result is null and neither fallback runs, because
                // null?.isEmpty() == true is false.
                var result = guideRepository.getGuide().places.firstOrNull { it.audioFileId == audioFileId }?.name
                if (result?.isEmpty() == true) {
                    result = guideRepository.getGuide().routes.firstOrNull { it.audioFileId == audioFileId }?.name
                }
                // The guide's name applies only when its own audio id equals audioFileId.
                if (result?.isEmpty() == true && guideRepository.getGuide().audioFileId == audioFileId) {
                    result = guideRepository.getGuide().name
                }
                result
            }
            // Analytics gets an empty name when nothing matched.
            val name = placeName ?: ""

            analyticsService.reportEvent("entered place and start playing", buildMap {
                put("audio_id", audioFileId)
                put("place_name", name)
            })

            // With no service state a plain play starts; otherwise forcePlay replaces whatever the
            // service holds.
            if (backgroundServiceContext.state.value == null) {
                backgroundManager.play(audioFileId)
            } else {
                backgroundManager.forcePlay(audioFileId, null)
            }
        }
    }

    fun onSeek(audioFileId: Int, value: Float) {
        // Seeks on a place other than the one shown are ignored.
        if (currentPlaceId.value != audioFileId) return
        sliderProgress.value = value
        // Runs in GlobalScope, so the seek is not cancelled when this ViewModel is cleared.
        GlobalScope.launch {
            isPlaying.value = true
            backgroundManager.seek(audioFileId, value)
        }
    }

    fun onCurrentPlaceChanged(audioFileId: Int) {
        currentPlaceId.value = audioFileId

        val currentPlaceAudioState = backgroundServiceContext.state.value
        // When the service's audio belongs to a different place, nothing here changes;
        // processAudio resets the slider on the next emission.
        if (currentPlaceAudioState?.audioFileId != null) {
            if (currentPlaceId.value == currentPlaceAudioState.audioFileId) {
                val playResult = backgroundServiceContext.state.value?.result
                if (playResult is AudioPlayResult.InProgress) {
                    isPlaying.value = true
                    sliderValue.value = playResult.progress
                }
                // Written after the in-progress value, so a position the service holds (after a
                // seek) wins.
                if (backgroundServiceContext.state.value?.position != null) {
                    sliderValue.value = backgroundServiceContext.state.value?.position ?: 0f
                }
            }
        }
    }

    // Updates the slider only for the place currently shown; anything else resets it
    private fun processAudio(index: Int, audioState: AudioState?) {
        // A null state, a null id, or another place's audio all fall to the else branch. Results
        // other than InProgress and Ended leave the state as it is.
        if (audioState != null && audioState.audioFileId != null && currentPlaceId.value == audioState.audioFileId) {
            when (audioState.result) {
                is AudioPlayResult.InProgress -> {
                    sliderProgress.value = audioState.result.progress
                }
                is AudioPlayResult.Ended -> {
                    sliderProgress.value = 0f
                    isPlaying.value = false
                }
                else -> {}
            }
        } else {
            isPlaying.value = false
            sliderProgress.value = 0f
        }
    }
}

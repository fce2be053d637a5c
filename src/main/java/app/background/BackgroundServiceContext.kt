package app.background

import app.states.AudioBackgroundServiceState
import app.states.TourBackgroundServiceState
import kotlinx.coroutines.flow.StateFlow

/**
 * The playback state shared by PlaybackController and BackgroundService: null when nothing plays,
 * a TourBackgroundServiceState while a tour runs.
 */
interface BackgroundServiceContext {
    val state: StateFlow<AudioBackgroundServiceState?>

    fun updateState(state: AudioBackgroundServiceState?)

    fun tourState(): TourBackgroundServiceState? = state.value as? TourBackgroundServiceState

    /** True while a tour is running, so new audio is played within the tour's state. */
    fun hasActiveAudio(): Boolean = tourState() != null

    /** True while a tour is running. */
    fun isActive(): Boolean = tourState() != null
}

/*
 * Holds the shared playback state in a MutableStateFlow and exposes it read-only. updateState
 * replaces it, and tourState, hasActiveAudio and isActive read it.
 */
package app.background

import app.states.AudioBackgroundServiceState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The application's one BackgroundServiceContext. */
class BackgroundServiceContextProvider : BackgroundServiceContext {
    private val mutableState = MutableStateFlow<AudioBackgroundServiceState?>(null)
    override val state: StateFlow<AudioBackgroundServiceState?> = mutableState

    override fun updateState(state: AudioBackgroundServiceState?) {
        mutableState.value = state
    }
}

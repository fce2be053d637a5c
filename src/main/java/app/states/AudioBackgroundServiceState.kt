package app.states

import app.guide.AudioPlayResult
import app.player.PlaybackState

/**
 * The state of the playback service for one audio file. position is a fraction of the duration.
 * copy keeps the type, so a tour's state stays a TourBackgroundServiceState.
 */
open class AudioBackgroundServiceState(
    val audioFileId: Int? = null,
    val loadedAudioFileId: Int? = null,
    val position: Float? = null,
    val state: PlaybackState = PlaybackState.NONE,
    val result: AudioPlayResult? = null
) {
    open fun copy(
        audioFileId: Int? = this.audioFileId,
        loadedAudioFileId: Int? = this.loadedAudioFileId,
        position: Float? = this.position,
        state: PlaybackState = this.state,
        result: AudioPlayResult? = this.result
    ): AudioBackgroundServiceState = AudioBackgroundServiceState(audioFileId, loadedAudioFileId, position, state, result)
}

/*
 * Extends the audio playback state with the route being toured and the audio file of the zone
 * entered last. Both copy overloads pass routeId through unchanged, so code that holds the state
 * as an AudioBackgroundServiceState and calls copy still gets a TourBackgroundServiceState back,
 * with its route kept.
 */
package app.states

import app.guide.AudioPlayResult
import app.player.PlaybackState

/** The playback state during a tour of a route; triggeredAudioFileId is the file of the zone entered last. */
class TourBackgroundServiceState(
    val routeId: Int,
    val triggeredAudioFileId: Int? = null,
    audioFileId: Int? = null,
    loadedAudioFileId: Int? = null,
    position: Float? = null,
    state: PlaybackState = PlaybackState.NONE,
    result: AudioPlayResult? = null
) : AudioBackgroundServiceState(audioFileId, loadedAudioFileId, position, state, result) {
    /**
     * An override cannot declare its own defaults, so this one inherits the base defaults;
     * triggeredAudioFileId is taken from this state and cannot be changed through this overload.
     */
    override fun copy(
        audioFileId: Int?,
        loadedAudioFileId: Int?,
        position: Float?,
        state: PlaybackState,
        result: AudioPlayResult?
    ): TourBackgroundServiceState =
        TourBackgroundServiceState(routeId, triggeredAudioFileId, audioFileId, loadedAudioFileId, position, state, result)

    /**
     * Unlike the override, this overload can also replace triggeredAudioFileId; routeId stays as
     * it is here too.
     */
    fun copy(
        audioFileId: Int? = this.audioFileId,
        loadedAudioFileId: Int? = this.loadedAudioFileId,
        position: Float? = this.position,
        state: PlaybackState = this.state,
        result: AudioPlayResult? = this.result,
        triggeredAudioFileId: Int? = this.triggeredAudioFileId
    ): TourBackgroundServiceState =
        TourBackgroundServiceState(routeId, triggeredAudioFileId, audioFileId, loadedAudioFileId, position, state, result)
}

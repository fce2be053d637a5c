/*
 * On each audio emission, refreshes the audio state, then selects the player's route when it
 * differs from the selected place.
 */
package map

import app.audio.AudioState
import kotlinx.coroutines.flow.FlowCollector

class TabSyncCollector(private val model: BaseMapViewModel) : FlowCollector<AudioState?> {
    override suspend fun emit(value: AudioState?) {
        model.refreshAudioState()

        if (model.selectedPlaceState.value?.id != model.audioPlayerState.value?.routeId)
            model.selectPlaceIfNotNull(model.audioPlayerState.value?.routeId)
    }
}

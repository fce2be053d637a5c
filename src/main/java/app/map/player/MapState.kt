/*
 * Immutable snapshot of the map screen: its map data, the selected place, audio playback status,
 * and which dialogs and controls are shown.
 */
package app.map.player

import placecard.PlaceCard

data class MapState(
    val geoJsonSource: List<Any>,
    val routes: List<Any>,
    val openDialog: Boolean = false,
    val focusCurrentLocation: Boolean = false,
    val selectedPlace: PlaceCard? = null,
    val liked: Boolean = false,
    val isPlaying: Boolean = false,
    val audioFileId: Int? = null,
    val openAudioStopConfirmationDialog: Boolean = false,
    val showSkip: Boolean = false,
    val showBuildRoute: Boolean = true,
) {
    companion object {
        /**
         * Only the two lists are given, so nothing is selected or playing, no dialog is open, and
         * the build-route control shows.
         */
        private val EMPTY = MapState(
            geoJsonSource = emptyList(),
            routes = emptyList()
        )
    }
}

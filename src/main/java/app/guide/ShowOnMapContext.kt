package app.guide

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * A request to show a place on the home map: placeId is taken once by the map, and a non-null
 * tabId makes the home screen switch to its map tab.
 */
class ShowOnMapContext {
    var placeId: Int? by mutableStateOf(null)
    var tabId: Int? by mutableStateOf(null)

    fun selectPlace(placeId: Int) {
        this.placeId = placeId
    }

    fun showOnMap(placeId: Int) {
        this.placeId = placeId
        tabId = placeId
    }
}

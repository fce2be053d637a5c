/*
 * Packs the map's marker lists and display flags into one MapState.
 */
package map

import app.map.player.MapState
import app.model.Poi
import app.model2.Route

class StateCombiner {
    /**
     * Arguments are passed by position, and MapState takes showClusters before isLocationEnabled.
     * Reordering either parameter list without the other would mix up Boolean fields.
     */
    suspend fun buildState(
        markers: List<Poi>,
        selectedPoisOnRoute: List<Poi>,
        isGlobalMap: Boolean,
        isGlobalMapPopup: Boolean,
        selectedPlaceOnRoute: Route?,
        isLocationEnabled: Boolean,
        lastMapZoom: Int?,
        isTapeMode: Boolean,
        showLabels: Boolean,
        showIcons: Boolean,
        showClusters: Boolean
    ) = MapState(
        markers,
        selectedPoisOnRoute,
        isGlobalMap,
        isGlobalMapPopup,
        selectedPlaceOnRoute,
        showClusters,
        isLocationEnabled,
        lastMapZoom,
        isTapeMode,
        showLabels,
        showIcons
    )
}

package app.map

import androidx.compose.runtime.Composable
import app.model2.Route

/**
 * The item of [PlaceGrid] at [index]: the place card of places[index].
 */
@Composable
internal fun PlaceItemContent(
    places: List<Route>,
    selectPlace: (Int) -> Unit,
    index: Int,
) {
    showPlaceItem(
        place = places.get(index),
        onSelect = selectPlace,
    )
}

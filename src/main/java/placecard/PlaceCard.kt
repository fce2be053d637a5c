package placecard

import androidx.compose.runtime.mutableStateOf
import app.model2.Badge

/**
 * The card of the place selected on a map: id, title "N. Name", image path, the chips of the
 * routes through the place and its audio id.
 */
data class PlaceCard(
    val id: Int,
    val title: String,
    val imagePath: String?,
    val routes: List<Badge>,
    val audioId: Int?
) {
    /**
     * True while a running tour is at this place (route map).
     */
    val highlighted = mutableStateOf(false)
}

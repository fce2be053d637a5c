/*
 * Models a route with badges, an optional price and a distance, and formats that distance for
 * display.
 */
package app.model2

import androidx.compose.runtime.mutableStateOf
import app.utils.DistanceFormatter

class Route(
     val id: Int,
     val name: String,
     val code: String?,
     val routes: List<Badge>,
     val price :Int?,
     val order :String = "",
     val distance: Float = 0.0F,
     private val unit: String? = null
) {
    val expandedState = mutableStateOf(false)

    fun formatDistance(): String {
        // Above the threshold the value is shown in thousands with two decimals
        val formatted = if (distance > DistanceFormatter.getKmThreshold()) {
            "%.2f".format(distance * 0.001)
        } else {
            // Otherwise the value is truncated, e.g. 742.9 gives "742".
            distance.toInt().toString()
        }
        // A null unit is dropped, so no trailing space is left.
        return listOfNotNull(formatted, unit).joinToString(" ")
    }
}

/*
 * Holds search criteria such as id, day and price bounds, travel modes and free text; null bounds
 * and an empty list are the defaults, and only the var fields can change after construction.
 */
package app.model2

import com.quavimex.cleverguide.common.base.Format
import com.quavimex.cleverguide.common.base.WayOfTravel

class SearchFilter (
    var startId :Int? = null,
    var endId :Int? = null,
    var minDays :Int? = null,
    var maxDays :Int? = null,
    var movementType: MutableList<WayOfTravel> = arrayListOf(),
    var filter: Format? = null,
    var search :String = "",
    var limit :Int = 1,


    val minRating :Int? = null,
    val exact: Boolean = true,
    val radius: Int = 10,
    val minPrice: Int? = null,
    val maxPrice: Int? = null,
    val tags: List<String> = listOf(),
    var enabled :Boolean = true,
    var sortOrder :Int = 1

)

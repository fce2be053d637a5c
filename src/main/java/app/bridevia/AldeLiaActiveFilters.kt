/*
 * Holds the mutable filter state as price and duration ranges, travel modes, a format, search text
 * and a people count defaulting to one.
 */
package app.bridevia

import com.quavimex.cleverguide.common.base.Format
import com.quavimex.cleverguide.common.base.WayOfTravel

data class AldeLiaActiveFilters(

    var fromPrice: Int? = null,
    var toPrice: Int? = null,
    var waysOfTravel: MutableList<WayOfTravel> = ArrayList<WayOfTravel>(),
    var format: Format? = null,
    var fromDuration: Int? = null,
    var toDuration: Int? = null,
    var search: String = "",
    var numberOfPeople: Int = 1,
)

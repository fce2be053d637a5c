/*
 * Defines a serializable query for partner products, carrying paging, price and duration ranges,
 * travel and format filters, tag ids, sorting options and a search text.
 */
package app.model2

import com.quavimex.cleverguide.common.base.Format
import com.quavimex.cleverguide.common.base.WayOfTravel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Its serial name is the given string rather than this package path, and only city and page are
 * required, while omitted fields default to ten items, counting on, ascending order, an empty
 * query and one person.
 */
@Serializable
@SerialName("com.quavimex.cleverguide.common.model.PartnerProductRequest")
data class PartnerProductRequest(
  val city: Int,
  val page: Int,
  val count: Int = 10,
  val priceFrom: Int? = null,
  val priceTo: Int? = null,
  var durationFrom: Int? = null,
  var durationTo: Int? = null,
  val movementType: List<WayOfTravel>? = null,
  val type: Format? = null,
  val guideInfoId: Int? = null,
  val includeCount: Boolean = true,
  val placeId: Int? = null,
  val routeId: Int? = null,
  val tags: List<Int> = emptyList(),
  val tag: Int? = null,
  var ascDirection: Boolean = true,
  var selectedSortOption: Int? = null,
  var searchQuery: String = "",
  var numberOfPeople: Int = 1
)

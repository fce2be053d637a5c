package app.guide

/**
 * ONLY FilterSearch PASSES A TEXT; THE OTHER STATES LEAVE IT NULL.
 */
sealed class Filter(private val text: String? = null){
// FILTER DISABLED
	object NoFilter: Filter()
// FILTER WITH A TEXT SEARCH
	data class FilterSearch(val searchText:String): Filter(searchText)
// PENDING FILTER
	object PendingFilter: Filter()
// UNSET FILTER
	object UnsetFilter: Filter()
}

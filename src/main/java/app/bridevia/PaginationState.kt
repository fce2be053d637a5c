package app.bridevia

/**
 * Paging of a list that loads page by page: [skip] is the next page to ask for (pages count from
 * 1), [endReached] stops further requests.
 */
data class PaginationState(
    val isLoading: Boolean = false,
    val skip: Int = 1,
    val endReached: Boolean = false,
)

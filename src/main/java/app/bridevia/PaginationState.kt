package app.bridevia

/**
 * Paging of a list loaded page by page: [skip] (the place, tour and review lists) and [page] (the
 * paid tours list) are the next page to ask for, counted from 1; [endReached] stops further loads.
 */
data class PaginationState(
    val isLoading: Boolean = false,
    val skip: Int = 1,
    val endReached: Boolean = false,
    val page: Int = 1,
)

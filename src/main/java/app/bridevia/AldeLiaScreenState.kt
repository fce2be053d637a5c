package app.bridevia

import androidx.compose.runtime.mutableStateOf
import app.model.TourStop
import app.model2.GuideInfo
import app.model2.PartnerProduct

typealias AldeLiaScreenState = AldeLiaScreenStateImpl

/**
 * State of the routes tab: the free routes grouped by (sub)guide, the selected tab, and the paid
 * list with its count (-1 while unknown), paging and filters.
 */
class AldeLiaScreenStateImpl(
    val routes: Map<GuideInfo, List<TourStop>>,
    aldeLia: List<PartnerProduct>,
    totalCount: Int,
    selectedTab: Int,
    paginationState: PaginationState,
    val filterState: AldeLiaFilterStateImpl,
) {
    private val list = mutableStateOf(aldeLia)
    private val count = mutableStateOf(totalCount)
    private val tab = mutableStateOf(selectedTab)
    private val paging = mutableStateOf(paginationState)
    private val loading = mutableStateOf(false)
    private val error = mutableStateOf("")
    val aldeLia get() = list.value
    val totalCount get() = count.value
    val selectedTab get() = tab.value
    val paginationState get() = paging.value
    val isLoading get() = loading.value
    val errorMessage get() = error.value

    // The names the routes tab reads
    val routeGroups get() = routes
    val selectedTabIndex get() = selectedTab
    val aldeLiaCount get() = totalCount
    val aldeLiaUiState get() = filterState

    fun setAldeLia(aldeLia: List<PartnerProduct>) { list.value = aldeLia }
    fun setTotalCount(totalCount: Int) { count.value = totalCount }
    fun setLoading(value: Boolean) { loading.value = value }
    fun setError(message: String) { error.value = message }
    fun setPaginationState(state: PaginationState) { paging.value = state }
    fun setSelectedTab(selectedTab: Int) { tab.value = selectedTab }
}

/*
 * Builds, once at construction, the grouped list of category filters for the home map filter
 * screen from the guide's categories, the icon lookup and the ids already saved as selected. Each
 * selectFilter call toggles an option and saves the change back to those stored ids. Property
 * initializers run before the init block, so the guide is read before the analytics event is
 * reported.
 */
package app.homemap.filter

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model2.GuideSection
import app.model2.FilterOption as HomeMapFilterListItem
import app.download.GuideRepository
import app.guide.NavigationController
import app.guide.PreferencesViewModel
import app.guide.SolidIconMap
import app.guide.AnalyticsService
import com.quavimex.cleverguide.common.entity.Category
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import java.util.Comparator
import javax.inject.Inject

@HiltViewModel
class HomeMapFilterViewModel @Inject constructor(
    private val navigator: NavigationController,
    private val guideRepository: GuideRepository,
    appContext: PreferencesViewModel,
    private val iconModuleService: SolidIconMap,
    private val analyticsService: AnalyticsService
) : ViewModel() {
    val appContext = appContext
    val filteredCategoryGroups: List<GuideSection> = run {
        val returnData = mutableListOf<GuideSection>()

        // Categories sorted in descending order, then grouped by their group name
        val directCategories = guideRepository.getGuide().categories.orEmpty()
        // Default-group categories sort first; sortedWith is stable and groupBy keeps first-seen
        // key order, so A(group X, not default), B(Y, default), C(X, default) become Y:[B], X:[C,
        // A].
        val groupedCategories =
            directCategories.sortedWith(DefaultGroupFirstComparator())
                .groupBy { it.groupName }

        // Categories already stored as selected start out selected
        val existingSelected = appContext.selectedIds()

        groupedCategories.forEach {
            returnData.add(GuideSection(
                title = it.key,
                items = it.value.map { filter ->
                    val primaryIcon = iconModuleService.findGlyph(filter.icon)

                    HomeMapFilterListItem(
                        index = filter.id,
                        text = filter.name,
                        symbol = primaryIcon,
                        selected = existingSelected.any { it == filter.id }
                    )
                }
            ))
        }

        returnData
    }

    private var filtersChanged = false

    val lazyGridState = LazyGridState()

    fun goBack() {
        navigator.navigateBack()
    }

    init {
        analyticsService.reportEvent("Home map filter opened")
    }

    private class DefaultGroupFirstComparator : Comparator<Category> {
        override fun compare(o1: Category, o2: Category): Int {
            return compareValues(o2.isDefaultGroup, o1.isDefaultGroup)
        }
    }

    fun selectFilter(category: HomeMapFilterListItem) {
        viewModelScope.launch {
            // The state is flipped before saving, and the branch below reads the new value to
            // decide whether to add or remove the id.
            category.selectedState.value = !category.selectedState.value
            filtersChanged = true

            // Add this filter to the stored selected categories or remove it from them
            if (category.selectedState.value) appContext.saveSelectedIds(
                appContext.selectedIds().plus(
                    category.index
                ).toList()
            )
            else appContext.saveSelectedIds(appContext.selectedIds().minus(category.index))
        }
    }
}

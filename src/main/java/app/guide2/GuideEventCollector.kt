/*
 * Turns each collected Filter into a view model call: the dialog, a new or cleared search query,
 * or a refresh. Any other Filter is ignored.
 */
package app.guide2

import app.guide.Filter
import kotlinx.coroutines.flow.FlowCollector

internal class GuideEventCollector(private val viewModel: RoutePlacesViewModel
) : FlowCollector<Filter> {
    override suspend fun emit(value: Filter) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: Filter) {
        when (event) {
            Filter.UnsetFilter ->
                viewModel.navigator.showDialog()
            is Filter.FilterSearch ->
                viewModel.setSearchQuery(event.searchText)
            // Clearing sets the query to null, so every place is listed again.
            Filter.NoFilter ->
                viewModel.setSearchQuery(null)
            Filter.PendingFilter ->
                viewModel.refreshResults()
            else -> {}
        }
    }
}

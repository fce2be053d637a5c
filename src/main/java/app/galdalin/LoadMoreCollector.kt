package app.galdalin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val onLoadMore: suspend () -> Unit,
    private val loading: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // While the flag is still set, an emission only clears it instead of loading more.
        if (!readLoading(loading)) {
            // emit suspends while onLoadMore runs, so the flow delivers nothing further until it
            // returns.
            if (value) onLoadMore()
        } else {
            writeLoading(loading, false)
        }
    }
}

/*
 * Fires a paging callback when a lazy list or grid scrolls near its end. Each overload derives a
 * near-end boolean from the layout info and turns it into a flow of distinct values with
 * snapshotFlow. It hands those values to LoadMoreCollector together with a saveable loading flag.
 * That flag starts true, so the first emission only clears it, and later true emissions call
 * onLoadMore.
 */
package app.galdalin

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun LoadMoreIndicator(
    lazyListState: LazyListState,
    threshold: Int = 2,
    onLoadMore: suspend () -> Unit,
) {
    // Saved across recreation, and starting true makes the collector skip the very first emission.
    val loading = rememberSaveable { newLoadingState() }

    val nearEnd = remember {
        // Recomputes on every layout change but notifies readers only when the boolean flips.
        derivedStateOf { isNearEnd(lazyListState, threshold) }
    }

    LaunchedEffect(nearEnd) {
        // Because of distinctUntilChanged, onLoadMore runs once per entry into the near-end zone,
        // not on every scroll frame.
        snapshotFlow { readState(nearEnd) }
            .distinctUntilChanged()
            .collect(LoadMoreCollector(onLoadMore = onLoadMore, loading = loading))
    }
}

private fun newLoadingState(): MutableState<Boolean> {
    return mutableStateOf(true)
}
internal fun readLoading(state: MutableState<Boolean>): Boolean {
    return state.value
}
internal fun writeLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun isNearEnd(lazyListState: LazyListState, threshold: Int): Boolean {
    val layoutInfo = lazyListState.layoutInfo
    val totalItems = layoutInfo.totalItemsCount
    val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    val nextIndex = lastVisible + 1
    val boundary = totalItems - threshold
    // Example: with 20 items, threshold 2 and last visible index 18, 19 > 18 is true; an empty
    // list gives 1 > -2, so it also counts as near the end.
    return nextIndex > boundary
}

private fun readState(state: State<Boolean>): Boolean {
    return state.value
}

/** The same for a grid (the paid tours list, the reviews sheet). */
@Composable
fun LoadMoreIndicator(
    listState: LazyGridState,
    threshold: Int = 2,
    onLoadMore: suspend () -> Unit,
) {
    val loading = rememberSaveable { newLoadingState() }
    val nearEnd = remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) + 1 > layoutInfo.totalItemsCount - threshold
        }
    }
    LaunchedEffect(nearEnd) {
        snapshotFlow { readState(nearEnd) }
            .distinctUntilChanged()
            .collect(LoadMoreCollector(onLoadMore = onLoadMore, loading = loading))
    }
}

package flowutil

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

/**
 * Combines eleven state flows; the flow emits transform's result whenever one of them changes.
 */
@Suppress("UNCHECKED_CAST")
fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> combineStates(
    f1: StateFlow<T1>, f2: StateFlow<T2>, f3: StateFlow<T3>, f4: StateFlow<T4>, f5: StateFlow<T5>,
    f6: StateFlow<T6>, f7: StateFlow<T7>, f8: StateFlow<T8>, f9: StateFlow<T9>, f10: StateFlow<T10>,
    f11: StateFlow<T11>,
    transform: (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11) -> R
): Flow<R> = combine(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11) { v ->
    transform(
        v[0] as T1, v[1] as T2, v[2] as T3, v[3] as T4, v[4] as T5, v[5] as T6,
        v[6] as T7, v[7] as T8, v[8] as T9, v[9] as T10, v[10] as T11
    )
}

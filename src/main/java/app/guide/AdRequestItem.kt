package app.guide

import kotlinx.coroutines.CancellableContinuation

/**
 * copy() shares the same waiters list. ad and showContinuation stay reassignable.
 */
data class AdRequestItem(
    val unitId: String,
    val waiters: MutableList<CancellableContinuation<Boolean>> = mutableListOf(),
    val loader: Any?,
    var ad: Any? = null,
    var showContinuation: CancellableContinuation<Boolean>? = null,
    val isError: Boolean = false
)

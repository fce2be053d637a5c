package app.guide

import kotlinx.coroutines.CancellableContinuation

/**
 * copy() shares the same waiters list. ad, showContinuation and isError stay reassignable.
 */
data class AdRequestItem(
    val unitId: String,
    val waiters: MutableList<CancellableContinuation<Boolean>> = mutableListOf(),
    val loader: Any?,
    var ad: Any? = null,
    var showContinuation: CancellableContinuation<Boolean>? = null,
    var isError: Boolean = false
)

package app.guide

import kotlinx.coroutines.CancellableContinuation

/**
 * copy() shares the same preloadContinuation list. request and showContinuation stay reassignable.
 */
data class AdRequestItem(
    val unitId: String,
    val preloadContinuation: MutableList<Any> = mutableListOf<Any>(),
    val loader: Any?,
    var request: Any? = null,
    var showContinuation: CancellableContinuation<out Any?>? = null,
    val errordDuringShow: Boolean = false
)

/*
 * Serializable generic holder pairing an integer total count with a list of items of type T.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class PagingResults<T>(
    val totalCount: Int,
    val items: List<T>,
)

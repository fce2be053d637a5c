/*
 * Serializable price and duration bounds for a filter, each as a Float.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class FilterDataModel(
    val fromPrice: Float,
    val toPrice: Float,
    val toDuration: Float,
    val fromDuration: Float,
)

/*
 * Serializable wrapper pairing a count with a list of results of type T.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class TripsterPartnerResults<T>(
    val count: Int,
    val results: List<T>
)

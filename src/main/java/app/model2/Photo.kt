/*
 * Serializable photo id with optional small and medium image strings.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class Photo(
    val id: Int,
    val small: String?,
    val medium: String?,
)

/*
 * Serializable pair of optional avatar image strings, in small and medium sizes.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class Avatar(
    val small: String?,
    val medium: String?
)

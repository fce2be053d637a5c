/*
 * Serializable title and description pair; both strings are required and non-null when decoded.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class PartnerProductDetailsDescriptionBlocks(
    val title: String,
    val description: String,
)

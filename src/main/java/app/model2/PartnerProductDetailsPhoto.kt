/*
 * Serializable photo record holding three required strings: thumbnail, medium and scaled.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class PartnerProductDetailsPhoto(
    val thumbnail: String,
    val medium: String,
    val scaled: String,
)

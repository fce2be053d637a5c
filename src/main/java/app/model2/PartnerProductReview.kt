/*
 * Serializable review with author, optional rating, text, date, avatar and guide reply, plus
 * photos.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class PartnerProductReview(
    val id: String,
    val name: String,
    val rating: Double?,
    val text: String?,
    val created_on: String?,
    val avatar: Avatar?,
    val traveler_level: Int,
    val photos: List<Photo>,
    val guide_reply: GuideReply?
)

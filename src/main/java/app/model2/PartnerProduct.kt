/*
 * Serializable partner product record whose price, original price and rating are nullable, so
 * explicit nulls decode for them.
 */
package app.model2

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any field is absent.
 */
@Serializable
data class PartnerProduct(
    val id: Int,
    val title: String,
    val tagline: String,
    val duration: Double,
    val priceValue: Double?,
    val originalPriceValue: Double?,
    val rating: Double?,
    val instantBooking: Boolean,
    val partnerType: Int,
    val url: String,
    val firstPhotoThumbnail: String,
    val firstPhotoMedium: String,
)

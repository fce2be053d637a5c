package app.model2

import kotlinx.serialization.Serializable

/**
 * Details of one paid tour (partner/details/{id}). linksReviews is the full URL of its reviews;
 * discountEndDate is an ISO date (yyyy-MM-dd).
 */
@Serializable
data class PartnerProductDetails(
    val guideId: Int,
    val title: String,
    val tagline: String,
    val description: String? = null,
    val notes: String? = null,
    val descriptionBlocks: List<PartnerProductDetailsDescriptionBlocks> = emptyList(),
    val images: List<PartnerProductDetailsPhoto> = emptyList(),
    val type: String,
    val movementType: String? = null,
    val duration: Double,
    val maxPeople: Int,
    val instantBooking: Boolean,
    val isVerified: Boolean,
    val priceValue: Double? = null,
    val oldPriceValue: Double? = null,
    val priceCurrency: String,
    val pricePer: String,
    val priceList: List<PerPerson>? = null,
    val discount: Double? = null,
    val discountEndDate: String,
    val rating: Double? = null,
    val reviewsCount: Int,
    val linksReviews: String? = null,
    val referralUrl: String,
    val guideFirstName: String,
    val guideDescription: String,
    val guideRating: Double? = null,
    val guideReviewCount: Int? = null,
    val guideNumberOfTours: Int,
    val guideNumberOfMonthsWithPartner: Int,
    val guideNumberOfPersonsPaid: Int? = null,
    val guidePartnerLabel: String? = null,
    val guideType: String? = null,
)

package app.model2

import kotlinx.serialization.Serializable

/**
 * Only withoutDiscount may be absent; other nullable fields need explicit keys.
 */
@Serializable
data class PerPerson(
    val title: String?,
    val value: Double?,
    val isDefault: Boolean?,
    val withoutDiscount: Double? = null
) {
    // The price list of the paid tour page reads the price and the price before the discount so.
    val price: Double? get() = value
    val oldPrice: Double? get() = withoutDiscount
}

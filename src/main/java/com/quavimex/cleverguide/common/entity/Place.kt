package com.quavimex.cleverguide.common.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A place of the guide. The audio point and radius (metres) describe the zone in which its audio
 * plays on a tour.
 */
@Serializable
data class Place(
    @SerialName("Id")
    val id: Int,
    @SerialName("Name")
    val name: String,
    @SerialName("ShortDescription")
    val shortDescription: String? = null,
    @SerialName("Latitude")
    val latitude: Double,
    @SerialName("Longitude")
    val longitude: Double,
    @SerialName("AudioFileId")
    val audioFileId: Int? = null,
    @SerialName("AudioLatitude")
    val audioLatitude: Double,
    @SerialName("AudioLongitude")
    val audioLongitude: Double,
    @SerialName("AudioRadius")
    val audioRadius: Double,
    @SerialName("Images")
    val images: List<Int>? = null,
    @SerialName("CategoryId")
    val categoryId: Int? = null,
)

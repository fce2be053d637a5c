/*
 * Describes one guide as decoded from JSON by kotlinx.serialization, where each @SerialName maps a
 * PascalCase key to a Kotlin property. The guides list holds further Guide values, so one document
 * decodes into a tree. Properties without a default must be present in the JSON, or decoding
 * fails; the rest fall back to null.
 */
package com.quavimex.cleverguide.common.entity

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class Guide(
    @SerialName("Id")
    val id: Int,

    @SerialName("Latitude")
    val latitude: Double,

    @SerialName("Longitude")
    val longitude: Double,

    @SerialName("NorthEastLatitude")
    val northEastLatitude: Double,

    @SerialName("NorthEastLongitude")
    val northEastLongitude: Double,

    @SerialName("SouthWestLatitude")
    val southWestLatitude: Double,

    @SerialName("SouthWestLongitude")
    val southWestLongitude: Double,

    @SerialName("Name")
    val name: String,

    @SerialName("ShortDescription")
    val shortDescription: String? = null,

    @SerialName("Description")
    val description: String? = null,

    @SerialName("AudioFileId")
    val audioFileId: Int? = null,

    @SerialName("GuideSurvey")
    val guideSurvey: String? = null,

    @SerialName("RouteSurvey")
    val routeSurvey: String? = null,

    @SerialName("DownloadChildGuidesSeparetely")
    val downloadChildGuidesSeparetely: Boolean? = null,

    @SerialName("ChildGuidesTitle")
    val childGuidesTitle: String?=null,

    @SerialName("Images")
    val images: List<Int>,

    @SerialName("AlternativeId")
    val alternativeId: String? = null,

    @SerialName("AdKeys")
    val adKeys: Map<String, String>? = null,

    @SerialName("Routes")
    val routes: List<Route>,

    @SerialName("Places")
    val places: List<Place>,

    @SerialName("Categories")
    val categories: List<Category>? = null,

    @SerialName("Guides")
    val guides: List<Guide>? = null
)

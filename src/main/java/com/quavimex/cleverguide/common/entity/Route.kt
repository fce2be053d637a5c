/*
 * Holds one route as a kotlinx.serialization record whose keys are the capitalized names given in
 * SerialName. Images, places, the audio file and the guide are referenced only by integer ids, and
 * the route's points come as a single string.
 */
package com.quavimex.cleverguide.common.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent when decoding, but a missing id, name, latitude,
 * longitude, points, images or places key makes decoding fail.
 */
@Serializable
data class Route(
    @SerialName("Id")
    val id: Int,
    @SerialName("Name")
    val name: String,
    @SerialName("ShortDescription")
    val shortDescription: String? = null,
    @SerialName("Description")
    val description: String? = null,
    @SerialName("Latitude")
    val latitude: Double,
    @SerialName("Longitude")
    val longitude: Double,
    @SerialName("ZoomLevel")
    val zoomLevel: Int? = null,
    @SerialName("Color")
    val color: String? = null,
    @SerialName("Points")
    val points: String,
    @SerialName("DurationStart")
    val durationStart: Int? = null,
    @SerialName("DurationEnd")
    val durationEnd: Int? = null,
    @SerialName("AudioFileId")
    val audioFileId: Int? = null,
    @SerialName("Distance")
    val distance: Int? = null,
    @SerialName("TransportDistance")
    val transportDistance: Int? = null,
    @SerialName("Images")
    val images: List<Int>,
    @SerialName("Places")
    val places: List<Int>,
    @SerialName("GuideId")
    val guideId: Int? = null,
)

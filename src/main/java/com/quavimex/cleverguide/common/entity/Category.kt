/*
 * Holds a category deserialized by kotlinx.serialization from PascalCase JSON keys; Icon may be
 * absent and then defaults to null.
 */
package com.quavimex.cleverguide.common.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    @SerialName("Id")
    val id: Int,
    @SerialName("Name")
    val name: String,
    @SerialName("GroupName")
    val groupName: String,
    @SerialName("IsDefaultGroup")
    val isDefaultGroup: Boolean,
    @SerialName("Icon")
    val icon: String? = null
)

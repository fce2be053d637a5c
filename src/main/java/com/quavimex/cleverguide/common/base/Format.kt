package com.quavimex.cleverguide.common.base

import kotlinx.serialization.Serializable

/**
 * Format of a paid tour; sent by name in PartnerProductRequest.type.
 */
@Serializable
enum class Format {
    Private,
    Group
}

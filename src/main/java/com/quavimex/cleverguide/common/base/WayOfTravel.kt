package com.quavimex.cleverguide.common.base

import kotlinx.serialization.Serializable

/**
 * How a paid tour moves; sent by name in PartnerProductRequest.movementType.
 */
@Serializable
enum class WayOfTravel {
    Foot,
    Car,
    Bus,
    Bicycle,
    Motorcycle,
    Watership,
    Museum,
    Other
}

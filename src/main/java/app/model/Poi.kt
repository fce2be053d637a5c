/*
 * Holds one record's data with no behaviour; only poiId and coordinate must be passed, and icon,
 * playing, radius and rank can change after construction.
 */
package app.model

class Poi(
        val poiId: Int,
        val title: String? = null,
        val address: String? = null,
        val category: String? = null,
        val website: String? = null,
        var icon: String = "74afad",
        val favorite: Boolean = false,
        val audioEnabled: Boolean = false,
        var playing: Boolean = true,
        var radius: Double = 1.0,
        var rank: Int? = null,
        val coordinate: Position,
        val priority: Int? = null
)

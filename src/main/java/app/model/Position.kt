/*
 * Immutable coordinate whose private zoom still counts in equality, hashing and toString, so
 * matching latitude and longitude with different zoom are unequal.
 */
package app.model

class Position(val latitude: Double, val longitude: Double, private val zoom: Double = 9.0) {

    override fun toString(): String {
        return "Position(lat=$latitude, lon=$longitude, zoom=$zoom)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Position) return false

        // compareTo treats NaN as equal to itself and 0.0 as unequal to -0.0, which agrees with
        // Double.hashCode.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (zoom.compareTo(other.zoom) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + zoom.hashCode()
        return result
    }
}

package app.color.model

/**
 * A colour as its red, green and blue components (0..255) and its alpha (0..1).
 */
data class RgbaColor(val components: List<Int>, val alpha: Double)

/*
 * Holds one audio zone: its outline points, centre and colour string.
 */
package app.model2

import app.model.Position

data class AudioZone (
    val circleInCoordinates: List<Position>,
    val center: Position,
    val color: String
)

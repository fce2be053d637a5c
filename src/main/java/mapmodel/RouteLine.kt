package mapmodel

import app.model.Position

/**
 * A route drawn as a line on the map: its id, its path and its colour ("#RRGGBB" or null).
 */
data class RouteLine(val id: String, val points: List<Position>, val color: String?)

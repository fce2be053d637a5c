/*
 * Groups an id, an optional name and an ordered list of positions.
 */
package app.model

class Region(
        val id: String,
        val coordinates: List<Position>,
        val name: String?
) {
}

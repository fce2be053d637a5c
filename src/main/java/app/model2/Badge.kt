/*
 * Holds a badge's id, count and optional label; its name stays private.
 */
package app.model2

class Badge(
    val id: Int,
    private val name: String,
    val count: Int,
    val label: String?
)

/*
 * Keeps liked place ids as a comma-separated preference string, with a list in memory that is
 * loaded on first use. add and remove do nothing until getIds has filled the cache. Each change
 * writes the whole list back.
 */
package app.guide

import app.download.PrefsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking

/**
 * The store of place ids (the liked places).
 */
class PlaceIdStore(
    val preferences: PrefsRepository
) {

    private val placeIdsFlow = preferences.likedPlaceIdsFlow
    private var placeIds: MutableList<Int>? = null

    val flow: Flow<String?>
        get() = this.placeIdsFlow

    fun getIds(): MutableList<Int> {
        if (this.placeIds == null) {
            val values = preferences.likedPlaceIds
            // Empty pieces are skipped, so "3,,7" gives [3, 7] and an empty string gives an empty
            // list; a non-numeric piece throws.
            placeIds = values.split(',').filter { it.isNotEmpty() }.map { it.toInt() }.toMutableList()
        }

        return placeIds!!
    }

    fun add(placeId: Int) {
        val placeIds = this.placeIds ?: return
        placeIds.add(placeId)
        // Going through a set drops a duplicate add and keeps the order in which ids first
        // appeared.
        this.placeIds = placeIds.toSet().toMutableList()

        save(this.placeIds!!)
    }

    fun remove(placeId: Int) {
        val placeIds = this.placeIds ?: return
        this.placeIds = placeIds.filter { it != placeId }.toMutableList()

        save(this.placeIds!!)
    }

    /**
     * @param value the ids to save.
     */
    fun save(value: MutableList<Int>) {
        // Blocks the calling thread until the preference write has finished.
        runBlocking { preferences.setLikedPlaceIds(value.joinToString(",")) }
    }
}

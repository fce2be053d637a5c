/*
 * Stop record plus observable Compose state for its lock flag.
 */
package app.model

import androidx.compose.runtime.mutableStateOf

class TourStop(
        val stopId: Int,
        val name: String,
        val description: String?,
        val imageUrl: String?,
        val order: String,
        val duration: Int,
        val thumbnail: String?,
        val locked: Boolean
) {
    /**
     * Seeded once from locked; later writes leave locked untouched.
     */
    val lockedState = mutableStateOf(locked)
}

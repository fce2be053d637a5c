/*
 * Selectable filter option with an index, a label, an optional symbol and a selection.
 */
package app.model2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * selected keeps its constructor value; later changes to selectedState don't update it.
 */
class FilterOption (
    val index: Int,
    val text: String,
    val symbol: Char?,
    val selected: Boolean
) {
    // Observable selection state, initialised from [selected]
    val selectedState: MutableState<Boolean> = mutableStateOf(selected)
}

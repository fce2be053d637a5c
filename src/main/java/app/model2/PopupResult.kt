/*
 * Popup outcome: a required boolean plus an integer defaulting to -1.
 */
package app.model2

data class PopupResult(
    val BooleanResult: Boolean,
    val IntResult: Int = -1,
)

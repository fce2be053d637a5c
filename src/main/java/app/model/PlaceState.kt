package app.model

/**
 * Whether the user is inside a place's audio zone.
 */
enum class PlaceState {
    Entered,
    Exited
}

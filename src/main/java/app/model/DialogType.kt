package app.model

/**
 * Which screen asks for the location permission.
 */
enum class DialogType {
    Navigation,
    Sorting,
    Orientation
}

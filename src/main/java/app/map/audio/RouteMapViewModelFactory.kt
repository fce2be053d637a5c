package app.map.audio

/** Marks RouteMapViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object RouteMapViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

package app.guide2

/** Marks RoutePlacesViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object RoutePlacesViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

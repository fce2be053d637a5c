package app.bridevia

/** Marks RoutesViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object RoutesViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

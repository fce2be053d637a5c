package app.search

/** Marks RouteScreenViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object RouteScreenViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

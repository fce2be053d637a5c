package app.ui.filter

/** Marks RouteMapFilterViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object RouteMapFilterViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

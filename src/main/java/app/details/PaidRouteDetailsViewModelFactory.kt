package app.details

/** Marks PaidRouteDetailsViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object PaidRouteDetailsViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

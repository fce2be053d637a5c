package app.partner

/** Marks TourViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object TourViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

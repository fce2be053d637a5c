package app.home

/** Marks HomeViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object HomeViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

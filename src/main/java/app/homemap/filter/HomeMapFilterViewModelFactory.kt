package app.homemap.filter

/** Marks HomeMapFilterViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object HomeMapFilterViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

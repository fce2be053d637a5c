package map

/** Marks NavigatorViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object NavigatorViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

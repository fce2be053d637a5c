package app.map.player

/** Marks MapScreenViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object MapScreenViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

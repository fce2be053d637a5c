package app.main

/** Marks MainViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object MainViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

package app.home.list

/** Marks HomeListViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object HomeListViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

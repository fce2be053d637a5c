package app.batteryoptimization

/** Marks BatteryViewModel as one the view model component makes (Hilt's KeyModule.provide()). */
object BatteryViewModelFactory {
    @JvmStatic
    fun create(): Boolean = true
}

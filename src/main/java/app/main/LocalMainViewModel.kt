package app.main

import androidx.compose.runtime.staticCompositionLocalOf

/** The activity's view model, provided by MainActivity to every screen. */
val LocalMainViewModel = staticCompositionLocalOf<MainViewModel> { error("No MainViewModel provided") }

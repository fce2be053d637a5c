package app.guide

/**
 * The app-wide state that services receive as their "AppContext": AppComponent hands out the
 * PreferencesViewModel singleton for it.
 */
typealias AppContext = PreferencesViewModel

package app.main

/** The colour theme the user picked: light or dark. */
enum class ThemeMode {
    Light,
    Dark,
}

package app.model

enum class DialogType { Navigation, Sorting, Orientation }

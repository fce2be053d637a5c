package app.model

enum class PlaceState { Entered, Exited }

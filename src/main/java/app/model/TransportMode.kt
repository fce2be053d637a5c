package app.model

enum class TransportMode { Walking, Driving, Bus }

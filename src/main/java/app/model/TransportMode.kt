package app.model

/**
 * Travel mode of a directions request.
 */
enum class TransportMode {
    Walking,
    Driving,
    Bus
}

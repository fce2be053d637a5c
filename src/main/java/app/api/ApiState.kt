package app.api

/**
 * The state a long-running download reports: its progress (0..1), its end, or its error.
 */
sealed class ApiState {
    object Success : ApiState()
    class Error(val exception: Exception) : ApiState()
    class Progress(val progress: Float) : ApiState()
}

/*
 * Holds the download button's state, with each property backed by a Compose mutable state.
 * Composables that read a property are recomposed when it is written. Message starts empty,
 * progress at 0 and isLoading false.
 */
package app.download.ui

import androidx.compose.runtime.mutableStateOf

class DownloadState(
    private val isInitialEnabled: Boolean = false
) : DownloadButtonState {
    private val _message = mutableStateOf("")
    private val _isLoading = mutableStateOf(false)
    private val _progress = mutableStateOf(0f)
    /**
     * isEnabled is the only property whose starting value comes from the constructor.
     */
    private val _isEnabled = mutableStateOf(isInitialEnabled)

    override var isEnabled: Boolean
        get() = _isEnabled.value
        set(value) {
            _isEnabled.value = value
        }

    override var progress: Float
        get() = _progress.value
        set(value) {
            _progress.value = value
        }

    override var message: String
        get() = _message.value
        set(value) {
            _message.value = value
        }

    override var isLoading: Boolean
        get() = _isLoading.value
        set(value) {
            _isLoading.value = value
        }
}

/*
 * Keeps the download screen's loading, enabled and error flags in Compose mutable state seeded
 * from constructor arguments, and exposes loading and enabled through LoadingState so composables
 * reading them recompose when they change.
 */
package app.download2

import androidx.compose.runtime.mutableStateOf

/**
 * Holds the current download UI state for compose reactivity.
 */
class DownloadState(
    private val initialIsLoading: Boolean = false,
    private val initialIsEnabled: Boolean = false,
    private val initialHasError: Boolean = false
) : LoadingState {
    private val loadingState = mutableStateOf(initialIsLoading)
    private val enabledState = mutableStateOf(initialIsEnabled)
    private val errorState = mutableStateOf(initialHasError)

    override val isEnabled: Boolean
        get() = enabledState.value

    /**
     * Writing the state value makes every composable that read isLoading recompose.
     */
    fun setLoading(loading: Boolean) {
        loadingState.value = loading
    }

    override val isLoading: Boolean
        get() = loadingState.value
}

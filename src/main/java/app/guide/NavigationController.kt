/*
 * Requests from callers reach the UI through two shared flows, one for navigation strings and one
 * for Filter actions. Dialog visibility is a Compose state that showDialog and hideDialog set.
 */
package app.guide

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class NavigationController {
    /**
     * With one extra buffer slot, tryEmit never suspends. It drops the value when the buffer is
     * full, and with no collectors the value is discarded.
     */
    private val navChannel = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val navFlow = navChannel.asSharedFlow()

    private val actionChannel = MutableSharedFlow<Filter>(extraBufferCapacity = 1)
    val actionFlow = actionChannel.asSharedFlow()

    val dialogVisible = mutableStateOf(false)

    fun sendAction(action: Filter) {
        actionChannel.tryEmit(action)
    }

    fun navigateBack() {
        navChannel.tryEmit(NavTarget.BackTarget.label)
    }

    fun hideDialog() {
        dialogVisible.value = false
    }

    fun navigateTo(navTarget: String) {
        navChannel.tryEmit(navTarget)
    }

    fun showDialog() {
        dialogVisible.value = true
    }
}

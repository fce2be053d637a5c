package app.guide

import android.content.pm.PackageManager
import app.model.DialogType
import app.model2.PermissionsResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LocationPermissionManager(
    private val locationRepository: LocationRepository
) {
    /**
     * Held in the companion, so it is shared by all instances; a new request replaces any earlier
     * stored continuation.
     */
    companion object {
        private var pendingContinuation: Continuation<Boolean>? = null
    }

    private val blockedTypes = mutableListOf<DialogType>()
    private val eventChannel = MutableSharedFlow<PermissionsResult>()
    val eventFlow = eventChannel.asSharedFlow()

    fun cancelPending() {
        pendingContinuation?.resume(false)
        // Cleared so a continuation is never resumed twice, which would throw
        // IllegalStateException.
        pendingContinuation = null
    }

    /**
     * Returns true without suspending when location is already running or Navigation dialogs are
     * blocked. Otherwise it waits for the answer to the permission request (emitEvent).
     */
    suspend fun requestLocation(onResult: (Boolean) -> Unit): Boolean = if (
        !locationRepository.isRunning()
        && isTypeAllowed(DialogType.Navigation)
    ) {
        onResult(true)
        // Suspends until emitEvent or cancelPending() resumes the stored continuation
        suspendCoroutine<Boolean> { continuation ->
            pendingContinuation = continuation
        }
    } else true

    suspend fun emitEvent(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        eventChannel.emit(
            PermissionsResult(requestCode, arrayOf(*permissions), grantResults)
        )
        // The answer resumes a waiting request: true only when every permission was granted
        pendingContinuation?.resume(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        pendingContinuation = null
    }

    fun blockType(type: DialogType) {
        blockedTypes += type
    }

    fun isTypeAllowed(type: DialogType) = type !in blockedTypes

    // The dialog of this type is for a missing permission: not while it is granted or blocked
    fun check(type: DialogType) = isTypeAllowed(type) && !locationRepository.isRunning()
}

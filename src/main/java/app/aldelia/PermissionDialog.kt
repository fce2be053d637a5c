/*
 * Shows the location confirm dialog and, on confirm, starts the platform permission request from
 * the Activity found by unwrapping the composition's Context. On confirm, onRequestPermission runs
 * before the request and onDialogClosing right after starting it, without waiting for the user's
 * answer.
 */
package app.aldelia

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.ActivityCompat
import app.dialog.ConfirmDialog
import app.icons.IconRegistry
import app.model.DialogType
import com.quavimex.cleverguide.R

/**
 * Asks for the location permission while [visible]; [dialogType] names what the location is for.
 * Allowing runs [onRequestPermission] and starts the system request, whose answer comes back
 * through the activity to LocationPermissionManager. Either answer then closes the dialog through
 * [onDialogClosing]; [onRequestPermissionClosing] runs when the user declines.
 */
@Composable
fun PermissionDialog(
    dialogType: DialogType,
    onRequestPermission: () -> Unit,
    onRequestPermissionClosing: () -> Unit,
    visible: Boolean,
    onDialogClosing: () -> Unit,
    content: @Composable () -> Unit = {},
) {
    // Returning before LocalContext or any string resource is read means nothing of the dialog is
    // composed while it is hidden.
    if (!visible) return
    // LocalContext can be a ContextWrapper around the Activity. If no Activity is found, confirm
    // skips the system request but still runs both callbacks.
    val activity = LocalContext.current.findActivity()
    ConfirmDialog(
        title = stringResource(R.string.location_permission_title),
        description = stringResource(
            when (dialogType) {
                // The when has no else branch, so every DialogType needs a branch here or the code
                // does not compile.
                DialogType.Navigation -> R.string.location_permission_navigation
                DialogType.Sorting -> R.string.location_permission_sorting
                DialogType.Orientation -> R.string.location_permission_orientation
            }
        ),
        positiveActionText = stringResource(R.string.location_permission_allow),
        negativeActionText = stringResource(R.string.location_permission_deny),
        icon = IconRegistry.navigation,
        onDismiss = {
            onRequestPermissionClosing()
            onDialogClosing()
        },
        onConfirm = {
            onRequestPermission()
            activity?.let {
                // Fine and coarse location are requested together. The answer arrives at the
                // Activity's permission-result callback, tagged with LOCATION_REQUEST_CODE, and
                // not in this composable.
                ActivityCompat.requestPermissions(
                    it,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    LOCATION_REQUEST_CODE
                )
            }
            onDialogClosing()
        },
        positiveActionButton = content,
    )
}

/**
 * The receiver of the permission result must compare against this same code, 100.
 */
private const val LOCATION_REQUEST_CODE = 100

/**
 * tailrec turns the walk through baseContext into a loop. It stops at the first Activity, or gives
 * null when the chain ends in a Context that is not a wrapper.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

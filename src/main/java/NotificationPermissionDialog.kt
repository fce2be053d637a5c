/*
 * Shows a confirmation dialog asking the user to allow posting notifications, and starts the
 * system permission request only after the user confirms. The dialog appears only while the
 * permission is not granted and the caller asks for a rationale.
 */
import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import app.dialog.ConfirmDialog
import app.icons.IconRegistry
import app.strings.StringKeys

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun NotificationPermissionDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    showRationale: Boolean,
    onPermissionGranted: (Boolean) -> Unit,
) {
    // The callback receives the user's answer from the system request and passes it unchanged to
    // onPermissionGranted.
    val permissionState = rememberPermissionState(
        Manifest.permission.POST_NOTIFICATIONS,
    ) { onPermissionGranted(it) }

    // Once the status turns Granted, the next recomposition drops the dialog even if showRationale
    // stays true.
    if (permissionState.status != PermissionStatus.Granted && showRationale) {
        val title = stringResource(StringKeys.notificationPermissionTitle)
        val text = stringResource(StringKeys.notificationPermissionText)
        val confirmText = stringResource(StringKeys.notificationPermissionConfirm)
        val dismissText = stringResource(StringKeys.notificationPermissionDismiss)

        ConfirmDialog(
            title = title,
            description = text,
            positiveActionText = confirmText,
            negativeActionText = dismissText,
            icon = IconRegistry.notification,
            onDismiss = { onDismiss() },
            onConfirm = {
                onConfirm()
                permissionState.launchPermissionRequest()
            },
        )
    }
}

package app.strings

import androidx.annotation.StringRes
import com.quavimex.cleverguide.R

/**
 * The app's string resources under the names the code uses.
 */
object StringKeys {
    // Download notification stages
    @StringRes val DATA_LABEL = R.string.download_status_data
    @StringRes val INSTALL_LABEL = R.string.download_status_install
    @StringRes val DEFAULT_LABEL = R.string.download_status_default

    // Notification permission rationale
    @StringRes val notificationPermissionTitle = R.string.notification_permission_title
    @StringRes val notificationPermissionText = R.string.notification_permission_text
    @StringRes val notificationPermissionConfirm = R.string.notification_permission_confirm
    @StringRes val notificationPermissionDismiss = R.string.notification_permission_dismiss
}

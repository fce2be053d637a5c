/*
 * Maps the names the app's code uses to generated string and colour resource ids, grouped by the
 * screen or feature that shows them. Each value is only an int id. The text is looked up later
 * through a Context or Compose resource call, so it follows the locale in effect at that moment.
 * Every entry but one is a string id, and the @StringRes annotation lets lint flag an id of
 * another resource type.
 */
package app.strings

import androidx.annotation.ColorRes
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
    /**
     * These four ids are separate resources, so changing one of them leaves the other three as
     * they are.
     */
    @StringRes val notificationPermissionText = R.string.notification_permission_text
    @StringRes val notificationPermissionConfirm = R.string.notification_permission_confirm
    @StringRes val notificationPermissionDismiss = R.string.notification_permission_dismiss
    // device: popups, directions and e-mail
    @StringRes val EMAIL_CHOOSER_TITLE = R.string.device_email_chooser_title
    /**
     * From here to the end of this group the entries are sorted alphabetically by their Kotlin
     * names, so a new one is placed by name rather than beside the dialog it belongs to. These
     * names drop the device_ prefix that their resource names carry.
     */
    @StringRes val alertMessage = R.string.device_alert_message
    @StringRes val busOption = R.string.device_bus_option
    @StringRes val confirmAgree = R.string.device_confirm_agree
    @StringRes val confirmContent = R.string.device_confirm_content
    @StringRes val confirmDisagree = R.string.device_confirm_disagree
    @StringRes val confirmPopupContent = R.string.device_confirm_popup_content
    @StringRes val confirmPopupTitle = R.string.device_confirm_popup_title
    @StringRes val confirmTitle = R.string.device_confirm_title
    /**
     * Its own resource, apart from the per-dialog agree labels such as updateAgree, so editing it
     * changes only the texts that use this id.
     */
    @StringRes val defaultAgreeLabel = R.string.device_default_agree_label
    @StringRes val directionsTitle = R.string.device_directions_title
    @StringRes val drivingOption = R.string.device_driving_option
    @StringRes val errorContent = R.string.device_error_content
    @StringRes val infoContent = R.string.device_info_content
    @StringRes val loadingContent = R.string.device_loading_content
    @StringRes val logoutContent = R.string.device_logout_content
    @StringRes val noticeContent = R.string.device_notice_content
    @StringRes val offlineContent = R.string.device_offline_content
    @StringRes val permissionContent = R.string.device_permission_content
    /**
     * Two fixed ids with nothing indexing them, so a third item needs its own resource and its own
     * entry here.
     */
    @StringRes val permissionFirstItem = R.string.device_permission_first_item
    @StringRes val permissionSecondItem = R.string.device_permission_second_item
    @StringRes val ratingContent = R.string.device_rating_content
    @StringRes val ratingDisagree = R.string.device_rating_disagree
    @StringRes val simpleContent = R.string.device_simple_content
    @StringRes val simpleTitle = R.string.device_simple_title
    @StringRes val subscriptionAgree = R.string.device_subscription_agree
    @StringRes val subscriptionContent = R.string.device_subscription_content
    @StringRes val subscriptionDisagree = R.string.device_subscription_disagree
    @StringRes val subscriptionTitle = R.string.device_subscription_title
    @StringRes val termsContent = R.string.device_terms_content
    @StringRes val termsTitle = R.string.device_terms_title
    @StringRes val updateAgree = R.string.device_update_agree
    @StringRes val updateContent = R.string.device_update_content
    @StringRes val updateDisagree = R.string.device_update_disagree
    @StringRes val updateTitle = R.string.device_update_title
    @StringRes val walkingOption = R.string.device_walking_option
    @StringRes val welcomeAgree = R.string.device_welcome_agree
    @StringRes val welcomeContent = R.string.device_welcome_content
    @StringRes val welcomeDisagree = R.string.device_welcome_disagree
    // device: the rate dialog
    @StringRes val rateDialogTitle = R.string.device_rate_dialog_title
    @StringRes val rateDialogDescription = R.string.device_rate_dialog_description
    @StringRes val rateDialogSubtitle = R.string.device_rate_dialog_subtitle
    @StringRes val rateButtonText = R.string.device_rate_button_text
    /**
     * These are separate ids from ratingDisagree and the other labels above, so rewording one
     * dialog's buttons leaves the other dialogs unchanged.
     */
    @StringRes val laterButtonText = R.string.device_later_button_text
    @StringRes val noButtonText = R.string.device_no_button_text
    @StringRes val feedbackTitle = R.string.device_feedback_title
    /**
     * The only colour id here. It must be read with a colour lookup such as ContextCompat.getColor
     * or colorResource, because getString on it throws Resources.NotFoundException.
     */
    @ColorRes val dialogColor = R.color.device_dialog_color
    // start: the download button
    @StringRes val defaultVoiceName = R.string.default_voice_name
    @StringRes val fileExistsMessage = R.string.download_file_exists
    @StringRes val fileMissingMessage = R.string.download_file_missing
    /**
     * Uses an unprefixed resource name and points at a different resource from loadingContent in
     * the device group.
     */
    @StringRes val loading = R.string.loading
    // home: the battery-optimization dialog
    @StringRes val appName = R.string.app_name
    @StringRes val batteryDialogTitle = R.string.battery_dialog_title
    @StringRes val batteryDialogDescription = R.string.battery_dialog_description
    @StringRes val batteryDialogConfirm = R.string.battery_dialog_confirm
    @StringRes val batteryDialogIntro = R.string.battery_dialog_intro
    /**
     * The last six ids form three title and subtitle pairs that share a prefix.
     */
    @StringRes val backgroundLimitTitle = R.string.background_limit_title
    @StringRes val backgroundLimitSubtitle = R.string.background_limit_subtitle
    @StringRes val batteryOptimizationTitle = R.string.battery_optimization_title
    @StringRes val batteryOptimizationSubtitle = R.string.battery_optimization_subtitle
    @StringRes val autostartTitle = R.string.autostart_title
    @StringRes val autostartSubtitle = R.string.autostart_subtitle
}

// Stand-in for rating.RatingDialog of the rate-dialog library the app uses (packages rating and
// ratingconfig; the library is not identified and not served on Maven Central): the builder calls
// the app makes, show and showIfNeeded. It is a plain android.app.AlertDialog: icon, title,
// subtitle, description, a row of stars, a feedback box and the rate / later / no buttons.
//
// Rate sends a non-blank feedback text to the feedback listener and, when the chosen rating is
// above the minimum rating, opens the app's store page (market:// intent). Rate and No end the
// prompting for good; Later (or cancelling) asks again after the timeout. showIfNeeded counts the
// timeout from its first call (and then from the last showing), and shows the dialog at most
// retryCount times; its state is kept in the SharedPreferences file "rating_dialog".
package rating

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import ratingconfig.ScaleType
import java.util.concurrent.TimeUnit

class RatingDialog(private val activity: ComponentActivity) {
    @StringRes private var title = 0
    @StringRes private var description = 0
    @StringRes private var subtitle = 0
    @StringRes private var rateButton = 0
    @StringRes private var laterButton = 0
    @StringRes private var noButton = 0
    @StringRes private var feedbackTitle = 0
    @ColorRes private var primaryColor = 0
    @ColorRes private var secondaryColor = 0
    private var cancelable = true
    private var starCount = 5
    private var minimumRating = 0
    private var timeoutDays = 0
    private var retryCount = 1
    private var showFeedback = false
    private var iconScale: ScaleType? = null
    private var icon: Drawable? = null
    private var feedbackListener: ((String) -> Unit)? = null

    fun setTitle(@StringRes id: Int) = apply { title = id }
    fun setDescription(@StringRes id: Int) = apply { description = id }
    fun setSubtitle(@StringRes id: Int) = apply { subtitle = id }
    fun setRateButton(@StringRes id: Int) = apply { rateButton = id }
    fun setLaterButton(@StringRes id: Int) = apply { laterButton = id }
    fun setNoButton(@StringRes id: Int) = apply { noButton = id }
    fun setPrimaryColor(@ColorRes id: Int) = apply { primaryColor = id }
    fun setSecondaryColor(@ColorRes id: Int) = apply { secondaryColor = id }
    fun setFeedbackTitle(@StringRes id: Int) = apply { feedbackTitle = id }
    fun setCancelable(value: Boolean) = apply { cancelable = value }
    fun setStarCount(value: Int) = apply { starCount = value }
    fun setMinimumRating(value: Int) = apply { minimumRating = value }
    fun setTimeoutDays(value: Int) = apply { timeoutDays = value }
    fun setRetryCount(value: Int) = apply { retryCount = value }
    fun setShowFeedback(value: Boolean) = apply { showFeedback = value }
    fun setIconScale(value: ScaleType) = apply { iconScale = value }
    fun setIcon(value: Drawable?) = apply { icon = value }
    fun setFeedbackListener(listener: (String) -> Unit) = apply { feedbackListener = listener }

    /** Shows the dialog when the prompt is still open and the timeout has passed. */
    fun showIfNeeded() {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        if (prefs.getBoolean(KEY_DONE, false) || prefs.getInt(KEY_SHOWN, 0) >= retryCount) return
        if (!prefs.contains(KEY_SINCE)) prefs.edit().putLong(KEY_SINCE, now).apply()
        if (now - prefs.getLong(KEY_SINCE, now) < TimeUnit.DAYS.toMillis(timeoutDays.toLong())) return
        show()
    }

    /** Shows the dialog now. */
    fun show() {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.edit().putInt(KEY_SHOWN, prefs.getInt(KEY_SHOWN, 0) + 1)
            .putLong(KEY_SINCE, System.currentTimeMillis()).apply()
        val density = activity.resources.displayMetrics.density
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (16 * density).toInt()
            setPadding(pad, pad, pad, 0)
        }
        icon?.let {
            val side = (24 * (iconScale?.multiplier ?: 1) * density).toInt()
            layout.addView(ImageView(activity).apply { setImageDrawable(it) }, LinearLayout.LayoutParams(side, side))
        }
        if (subtitle != 0) layout.addView(TextView(activity).apply { setText(subtitle) })
        if (description != 0) layout.addView(TextView(activity).apply { setText(description) })
        val stars = RatingBar(activity).apply { numStars = starCount; stepSize = 1f }
        layout.addView(stars, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val feedback = EditText(activity)
        if (showFeedback) {
            if (feedbackTitle != 0) layout.addView(TextView(activity).apply { setText(feedbackTitle) })
            layout.addView(feedback)
        }
        val done = { prefs.edit().putBoolean(KEY_DONE, true).apply() }
        val dialog = android.app.AlertDialog.Builder(activity)
            .setView(layout)
            .setCancelable(cancelable)
            .setPositiveButton(rateButton) { _, _ ->
                done()
                val text = feedback.text.toString()
                if (showFeedback && text.isNotBlank()) feedbackListener?.invoke(text)
                if (stars.rating > minimumRating) openStorePage()
            }
            .setNeutralButton(laterButton) { _, _ -> }
            .setNegativeButton(noButton) { _, _ -> done() }
        if (title != 0) dialog.setTitle(title)
        val shown = dialog.show()
        if (primaryColor != 0) {
            shown.getButton(android.app.AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(activity, primaryColor))
        }
        if (secondaryColor != 0) {
            val color = ContextCompat.getColor(activity, secondaryColor)
            shown.getButton(android.app.AlertDialog.BUTTON_NEUTRAL)?.setTextColor(color)
            shown.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)?.setTextColor(color)
        }
    }

    private fun openStorePage() {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            // No store app on this device: nothing to open.
        }
    }

    private companion object {
        const val PREFS = "rating_dialog"
        const val KEY_DONE = "done"
        const val KEY_SHOWN = "shown_count"
        const val KEY_SINCE = "since"
    }
}

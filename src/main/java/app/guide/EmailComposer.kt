/*
 * Builds an ACTION_SEND email intent with one recipient, a subject and a body, then shows it in a
 * chooser whose title is a localized string.
 */
package app.guide

import android.content.Intent
import android.net.Uri
import app.strings.StringKeys

class EmailComposer(private val appContext: AppContext, private val resourcesProvider: LocalizedResources) {
    fun sendEmail(toAddress: String, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(toAddress))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
            type = "message/rfc822"
        }

        // The chooser opens from the current activity, and nothing is started when
        // currentActivity().value is null.
        appContext.currentActivity().value?.startActivity(Intent.createChooser(intent, resourcesProvider.getString(StringKeys.EMAIL_CHOOSER_TITLE)))
    }
}

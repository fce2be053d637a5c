/*
 * Posts notifications that open MainActivity with the title and message as intent extras.
 * postNotification first creates the channel unless this instance's MutableFlag is already
 * enabled, then builds and shows the notification on that channel. Per-instance counters keep
 * notification ids and request codes distinct between calls.
 */
package app.notification2

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import app.notification.NotificationHelper as NotificationChannelHelper
import app.utils.MutableFlag
import com.quavimex.cleverguide.R
import com.quavimex.cleverguide.ui.main.MainActivity

class NotificationHelper(private val context: Context) {

    /**
     * Starts at 0 per instance, so a new instance reuses ids and replaces notifications still
     * showing from an earlier one.
     */
    private var notificationId = 0
    /**
     * A distinct code per call keeps each PendingIntent separate; with a shared code,
     * FLAG_UPDATE_CURRENT would rewrite earlier intents' extras.
     */
    private var requestCode = 0
    private var isNotificationChannelCreated = MutableFlag(false)

    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun showNotification(title: String, content: String, channel: Int) {
        val startIntent = Intent(context, MainActivity::class.java).apply {
            putExtra("title", title)
            putExtra("message", content)
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            requestCode++,
            startIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, channel.toString())
            .setContentIntent(pendingIntent)
            .setContentTitle(title)
            .setContentText(content)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.icon_round))
            .setSmallIcon(R.drawable.icon_round)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)

        val notification = builder.build()

        // Show notification
        notificationManager.notify(notificationId++, notification)
    }

    fun postNotification(title: String, content: String) {

        // Sets up the channel once, while the flag is not yet set
        fun createChannelOnce(channelId: Int, isNotificationChannelCreated: MutableFlag) {
            if (!isNotificationChannelCreated.enabled) {
                // This class never sets the flag itself; it stays false, and creation is retried
                // on each call, unless the helper enables it.
                NotificationChannelHelper.createNotificationChannel(context, channelId, isNotificationChannelCreated)
            }
        }

        val channelId = 19904006
        createChannelOnce(channelId, isNotificationChannelCreated)
        showNotification(title, content, channelId)
    }

    private companion object
}

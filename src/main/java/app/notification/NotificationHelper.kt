/*
 * Builds the ongoing notification for a playback service, with an optional progress bar and action
 * buttons, and then either posts it or moves the service to the foreground with it. Both
 * showNotification and startForegroundNotification go through buildNotification, which first makes
 * sure the channel exists and records that in the caller's MutableFlag. The Int channelId serves
 * as channel id, channel name and notification id, so later calls with the same id replace the
 * same visible notification. Each button sends a PendingIntent back to the calling service's own
 * class, carrying an action string.
 */
package app.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import app.guide.LocalizedResources
import app.model.PlaybackAction
import app.utils.MutableFlag
import com.quavimex.cleverguide.R
import com.quavimex.cleverguide.ui.main.MainActivity

object NotificationHelper {

    private fun addAction(
        service: Service,
        builder: Notification.Builder,
        title: String,
        actionName: String,
        iconResId: Int
    ) {
        val intent = createServiceIntent(service, actionName)
        val action = Notification.Action.Builder(iconResId, title, intent).build()
        builder.addAction(action)
    }

    /**
     * Tapping the notification body opens MainActivity. From API 31 a PendingIntent must state its
     * mutability, hence FLAG_IMMUTABLE; with the fixed request code 0, FLAG_UPDATE_CURRENT makes
     * each call reuse and refresh the same PendingIntent.
     */
    private fun createMainActivityIntent(service: Service): PendingIntent {
        return if (Build.VERSION.SDK_INT >= 31) {
            PendingIntent.getActivity(
                service,
                0,
                Intent(service, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                service,
                0,
                Intent(service, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * All buttons share request code 0, but Intent equality compares the action string, so each
     * distinct action still gets its own PendingIntent.
     */
    private fun createServiceIntent(service: Service, action: String): PendingIntent {
        // Addressed to the service that posts the notification, which handles its own actions
        val serviceIntent = Intent(action).setClass(service, service.javaClass)
        val intent = if (Build.VERSION.SDK_INT >= 31) {
            PendingIntent.getService(
                service,
                0,
                serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(service, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return intent
    }

    /**
     * Below API 26 there are no channels, so the method returns without setting the flag. An
     * existing channel with this id only sets the flag.
     */
    fun createNotificationChannel(
        context: Context,
        channelId: Int,
        isNotificationChannelCreated: MutableFlag,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val id = channelId.toString()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val existingChannel = notificationManager.getNotificationChannel(id)
        if (existingChannel != null) {
            isNotificationChannelCreated.enabled = true
            return
        }
        // Sound is removed here, but a channel's settings are fixed once it exists, so changes
        // here never reach a channel already created with the same id.
        val channel = NotificationChannel(id, id, NotificationManager.IMPORTANCE_DEFAULT).also { ch ->
            ch.vibrationPattern = longArrayOf(0)
            ch.setSound(null, null)
            ch.enableVibration(true)
        }
        channel.setShowBadge(false)
        notificationManager.createNotificationChannel(channel)
        isNotificationChannelCreated.enabled = true
        return
    }

    fun buildNotification(
        service: Service,
        channelId: Int,
        title: String,
        name: String,
        progress: Int = 0,
        actions: List<PlaybackAction>,
        resourcesProvider: LocalizedResources,
        isNotificationChannelCreated: MutableFlag,
    ): Notification {
        val pendingIntent: PendingIntent = createMainActivityIntent(service)

        createNotificationChannel(
            service,
            channelId,
            isNotificationChannelCreated
        )
        // From API 26 the builder must name the channel created above; older builders take no
        // channel.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(
                service,
                channelId.toString()
            )
        } else {
            Notification.Builder(service)
        }

        builder.let { it ->
            it.setContentTitle(title)
                .setSmallIcon(R.mipmap.icon_pause2).setContentIntent(pendingIntent)
                .setContentText(name)
                .setOngoing(true)
                .also { b ->
                    if (progress != 0) {
                        // Any non-zero progress is drawn against a maximum of 100, so 40 fills
                        // 40%; 0 removes the bar with setProgress(0, 0, false).
                        b.setProgress(100, progress, false)
                    } else {
                        b.setProgress(0, 0, false)
                    }
                }
                .apply {
                    // The when has no else, so it must cover every PlaybackAction to compile. Each
                    // action yields a localized label, the action string the service receives and
                    // an icon.
                    actions.forEach { action ->
                        val (actionTitle, actionName, iconResId) = when (action) {
                            PlaybackAction.PLAY -> Triple(
                                resourcesProvider.getString(R.string.play),
                                "com.quavimex.cleverguide.moscow.action.PLAY",
                                R.mipmap.icon_play
                            )

                            PlaybackAction.PAUSE -> Triple(
                                resourcesProvider.getString(R.string.pause),
                                "com.quavimex.cleverguide.moscow.action.PAUSE",
                                R.mipmap.icon_pause
                            )

                            PlaybackAction.STOP -> Triple(
                                resourcesProvider.getString(R.string.stop),
                                "com.quavimex.cleverguide.moscow.action.STOP",
                                R.mipmap.icon_stop
                            )

                            PlaybackAction.SKIP -> Triple(
                                resourcesProvider.getString(R.string.skip),
                                "com.quavimex.cleverguide.moscow.action.SKIP",
                                R.mipmap.icon_step_forward_circle
                            )

                            PlaybackAction.REPLAY -> Triple(
                                resourcesProvider.getString(R.string.replay),
                                "com.quavimex.cleverguide.moscow.action.REPLAY",
                                R.mipmap.icon_replay
                            )
                            PlaybackAction.ABORT_DOWNLOADING -> Triple(
                                resourcesProvider.getString(R.string.cancel),
                                "com.quavimex.cleverguide.test.action.AbortDownload",
                                R.mipmap.icon_stop
                            )
                        }
                        // this is the builder inside apply, so buttons are added in list order; an
                        // empty list adds none.
                        addAction(service, this, actionTitle, actionName, iconResId)
                    }
                }.setVisibility(Notification.VISIBILITY_PUBLIC)
            // VISIBILITY_PUBLIC lets the full content show on a secure lock screen.
            return it.build()
        }
    }

    /**
     * Posts under id channelId, so calling again with new progress or actions updates the same
     * notification in place.
     */
    fun showNotification(
        name: String,
        actions: List<PlaybackAction>,
        channelId: Int,
        title: String,
        service: Service,
        progress: Int,
        resourcesProvider: LocalizedResources,
        isNotificationChannelCreated: MutableFlag,
    ) {
        val notification = buildNotification(
            service,
            channelId,
            title,
            name,
            progress,
            actions,
            resourcesProvider,
            isNotificationChannelCreated
        )
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE)
        (manager as NotificationManager).notify(channelId, notification)
    }

    /**
     * Uses channelId as the foreground notification id, so a later showNotification with the same
     * channelId updates this foreground notification.
     */
    @SuppressLint("SpecifyForegroundServiceType")
    fun startForegroundNotification(
        name: String,
        actions: List<PlaybackAction>,
        channelId: Int,
        title: String,
        service: Service,
        progress: Int,
        resourcesProvider: LocalizedResources,
        isNotificationChannelCreated: MutableFlag,
        foregroundServiceType: Int
    ) {
        val notification = buildNotification(
            service,
            channelId,
            title,
            name,
            progress,
            actions,
            resourcesProvider,
            isNotificationChannelCreated
        )
        // -1 means no explicit foreground service type; before API 29 none can be passed
        if (foregroundServiceType == -1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            service.startForeground(channelId, notification)
        } else {
            // The given type must be one the manifest declares for this service, or the platform
            // rejects the call.
            service.startForeground(channelId, notification, foregroundServiceType)
        }
    }
}

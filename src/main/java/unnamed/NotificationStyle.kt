package unnamed

import android.app.Notification

/** The big-text style of a [NotificationCompatBuilder]: the long text, and the builder it is set on. */
class NotificationStyle(@JvmField val bigText: CharSequence?) {
    @JvmField var builder: NotificationCompatBuilder? = null
}

/**
 * The platform builder that [NotificationCompatBuilder.build] fills from its [source]: channel,
 * time, title and text (cut as [NotificationCompatBuilder.limitCharSequence] does), tap intent,
 * priority, flags and extras.
 */
class NotificationBuilderHolder(@JvmField val source: NotificationCompatBuilder) {
    @JvmField val builder: Notification.Builder = Notification.Builder(source.context, source.channelId).apply {
        val n = source.notification
        setWhen(n.`when`)
        setShowWhen(source.showWhen)
        setSmallIcon(n.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
        setContentTitle(NotificationCompatBuilder.limitCharSequence(source.contentTitle))
        setContentText(NotificationCompatBuilder.limitCharSequence(source.contentText))
        setContentIntent(source.contentIntent)
        setLocalOnly(source.localOnly)
        @Suppress("DEPRECATION") setPriority(source.priority)
        setOngoing(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        setAutoCancel(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        source.extras?.let { addExtras(it) }
    }
}

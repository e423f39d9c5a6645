/*
 * Collects notification settings and a base Notification, then build hands itself to
 * NotificationBuilderHolder, which supplies a platform Notification.Builder. When a style is set,
 * build applies a BigTextStyle with its text and tags the result's extras with the compat template
 * name.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public final class NotificationCompatBuilder {
    public final ArrayList actions = new ArrayList();
    public final ArrayList people = new ArrayList();
    public final ArrayList wearableActions = new ArrayList();
    public final boolean showWhen;
    public NotificationStyle style;
    public final Context context;
    public Bundle extras;
    public final ArrayList invisibleActions;
    public final boolean localOnly;
    public final String channelId;
    public final Notification notification;
    public int priority;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationCompatBuilder(Context context, String channelId) {
        this.showWhen = true;
        this.notification = new Notification();
        this.context = context;
        this.channelId = channelId;
        // The timestamp defaults to construction time and the audio stream type to -1.
        this.notification.when = System.currentTimeMillis();
        this.notification.audioStreamType = -1;
        this.priority = 0;
        this.invisibleActions = new ArrayList();
        this.localOnly = true;
    }

    public static CharSequence limitCharSequence(CharSequence charSequence) {
        // Truncates to 5120 characters, so a 6000-character title keeps its first 5120; null and
        // shorter text are returned as they are.
        return charSequence == null ? charSequence : charSequence.length() > 5120 ? charSequence.subSequence(0, 5120) : charSequence;
    }

    public final void addExtras(Bundle bundle) {
        Bundle extras = this.extras;
        // The first call copies the bundle so later merges do not change the caller's; later calls
        // merge, replacing values under existing keys.
        if (extras == null) {
            this.extras = new Bundle(bundle);
            return;
        }
        extras.putAll(bundle);
    }

    public final Notification build() {
        Bundle bundle;
        NotificationBuilderHolder holder = new NotificationBuilderHolder(this);
        Notification.Builder builder = holder.builder;
        NotificationCompatBuilder source = holder.source;
        NotificationStyle style = source.style;
        if (style != null) {
            // The big-text title is set to null, and only the style's text is applied.
            new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText(style.bigText);
        }
        Notification notification = builder.build();
        // The extras are checked for null before the template name is added.
        if (style != null && (bundle = notification.extras) != null) {
            bundle.putString("androidx.core.app.extra.COMPAT_TEMPLATE", "androidx.core.app.NotificationCompat$BigTextStyle");
        }
        return notification;
    }

    public final void addFlags(int i) {
        this.notification.flags = i | this.notification.flags;
    }

    public final void setStyle(NotificationStyle notificationStyle) {
        // Links the style and this builder both ways; the recursive call returns at once because
        // style already equals the argument.
        if (this.style != notificationStyle) {
            this.style = notificationStyle;
            if (notificationStyle.builder != this) {
                notificationStyle.builder = this;
                setStyle(notificationStyle);
            }
        }
    }
}

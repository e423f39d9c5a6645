/*
 * One-argument callback whose kind picks one of four actions on the stored Context. Kind 0 reports
 * whether a content URI resolves to an image MIME type. Kinds 1 and 2 pass a click action to
 * LifecycleBinder.bind, together with lease acquire and release references and two context
 * callbacks. Any other kind opens a URL string in a viewer activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class UriActionHandler implements Function1<Object, Object> {
    public final int kind;
    public final Context context;

    public UriActionHandler(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Context context = this.context;
        switch (kind) {
            case 0: {
                Uri uri = (Uri) obj;
                uri.getClass();
                boolean isImage = false;
                try {
                    // getType may return null, which leaves false, and a RuntimeException from the
                    // resolver also yields false instead of propagating; for example "image/png"
                    // gives true and "image/" gives false.
                    String type = context.getContentResolver().getType(uri);
                    if (type != null) {
                        // Requires an "image/" MIME type with a subtype
                        isImage = StringsKt.startsWith(type, "image/", true) && type.length() > 6;
                    }
                } catch (RuntimeException e) {
                    isImage = false;
                }
                return Boolean.valueOf(isImage);
            }
            case 1: {
                Function0 clickAction = (Function0) obj;
                clickAction.getClass();
                EventTracker eventTracker = EventTracker.INSTANCE;
                // Kinds 1 and 2 differ only in the reference class and the numbers passed: 7 and 8
                // here with callbacks 4 and 5, against 22 and 23 with callbacks 6 and 7.
                LifecycleBinder.bind(new ViewActionReference(0, eventTracker, EventTracker.class, "acquireExternalActivityConnectionLease", "acquireExternalActivityConnectionLease()V", 0, 0, 7), new ViewActionReference(0, eventTracker, EventTracker.class, "releaseExternalActivityConnectionLease", "releaseExternalActivityConnectionLease()V", 0, 0, 8), new ActionCallback(context, 4), new ActionCallback(context, 5), clickAction);
                return unit;
            }
            case 2: {
                Function0 clickAction = (Function0) obj;
                clickAction.getClass();
                EventTracker eventTracker = EventTracker.INSTANCE;
                LifecycleBinder.bind(new TrackedReference(0, eventTracker, EventTracker.class, "acquireExternalActivityConnectionLease", "acquireExternalActivityConnectionLease()V", 0, 0, 22), new TrackedReference(0, eventTracker, EventTracker.class, "releaseExternalActivityConnectionLease", "releaseExternalActivityConnectionLease()V", 0, 0, 23), new ActionCallback(context, 6), new ActionCallback(context, 7), clickAction);
                return unit;
            }
            default: {
                String url = (String) obj;
                url.getClass();
                try {
                    // Any failure to start the activity, such as no app handling the URI, is
                    // swallowed, and Unit is still returned.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception ignored) {
                }
                return unit;
            }
        }
    }
}

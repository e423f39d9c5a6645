/*
 * Intercepts content received by a text field and takes image content URIs out of it for upload.
 * Only content-scheme URIs that pass the filter are collected. If the interceptor is not paused,
 * its scope is active and no paste is running, one coroutine uploads them to the current chat
 * session, and the busy state blocks a second paste meanwhile. Items that were not taken, such as
 * text, HTML or rejected URIs, are returned in a payload so the field still handles them, and null
 * is returned when nothing is left.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import online.turkservis.aiturk.mobil.R;

public final class ImagePasteInterceptor implements ComposeDensity {
    public final ContextProvider contextProvider;
    public final Notifier notifier;
    public final TaskScope scope;
    /**
     * While true, every payload passes through untouched.
     */
    public boolean paused;
    public final SessionStateHolder sessionState;
    public final SessionProvider sessionProvider;
    public final UriActionHandler uriFilter;
    /**
     * Payloads whose paste job has been launched; an entry is added just before launch.
     */
    public final LinkedHashSet pendingItems;
    public ActiveJob pasteJob;
    /**
     * True while a paste runs; a new paste that arrives while it is set only shows the busy
     * notice.
     */
    public final ObservableState busyState = Utils.stateOf(Boolean.FALSE);

    public ImagePasteInterceptor(TaskScope scope, SessionStateHolder sessionState, SessionProvider sessionProvider, ContextProvider contextProvider, Notifier notifier, UriActionHandler uriFilter) {
        this.scope = scope;
        this.sessionState = sessionState;
        this.sessionProvider = sessionProvider;
        this.contextProvider = contextProvider;
        this.notifier = notifier;
        this.uriFilter = uriFilter;
        this.pendingItems = new LinkedHashSet();
    }

    public final void setBusy(boolean z) {
        this.busyState.setValue(Boolean.valueOf(z));
    }

    @Override
    public final ContentPayload onReceive(ContentPayload contentInfo) {
        int source = contentInfo.source;
        ClipData clipData = ((ClipDataHolder) contentInfo.clip).clipData;
        if (((ClipDescriptionHolder) contentInfo.description).description.hasMimeType("image/*")) {
            // Pastes from any other source value are returned untouched.
            if (source == 2 || source == 0) {
                ArrayList imageUris = new ArrayList(9);
                int itemCount = clipData.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    boolean isContentUri = Checks.areEqual(uri != null ? uri.getScheme() : null, "content");
                    UriActionHandler uriActionHandler = this.uriFilter;
                    if (isContentUri && ((Boolean) uriActionHandler.invoke(uri)).booleanValue()) {
                        imageUris.add(uri);
                        // Collection stops at nine URIs, one past the limit of eight, so the check
                        // below can tell an oversized batch from a full one without scanning the
                        // rest. Example: twelve qualifying images stop the loop at nine, and the
                        // batch-limit notice is shown.
                        if (imageUris.size() > 8) {
                            break;
                        }
                    }
                }
                if (!this.paused) {
                    TaskScope taskScope = this.scope;
                    // When the scope is inactive or no URI qualified, nothing is launched or
                    // removed and the original payload is returned.
                    if (CompositionProviders.isActive(taskScope) && !imageUris.isEmpty()) {
                        boolean isBusy = ((Boolean) this.busyState.getValue()).booleanValue();
                        Notifier notifier = this.notifier;
                        // After a busy, over-limit or no-session notice, no job is launched, yet
                        // the accepted URIs are still stripped from the payload below.
                        if (isBusy) {
                            notifier.show(R.string.chat_image_paste_busy);
                        } else if (imageUris.size() > 8) {
                            notifier.show(R.string.chat_image_paste_batch_limit);
                        } else {
                            ChatSession communicationSession = (ChatSession) this.sessionProvider.current();
                            if (communicationSession == null) {
                                notifier.show(R.string.chat_session_not_ready);
                            } else {
                                // Busy is set before the launch, so a paste arriving during the
                                // upload gets the busy notice.
                                this.setBusy(true);
                                this.pendingItems.add(contentInfo);
                                this.pasteJob = CoroutineBuilders.launch(taskScope, null, new PasteImagesCoroutine(imageUris, this, communicationSession, contentInfo, null), 3);
                                // The completion callback receives this interceptor and the
                                // payload.
                                this.pasteJob.onCompletion(new SuspendCallbackDispatch(19, this, contentInfo));
                            }
                        }
                        Set acceptedUris = CollectionJoiner.toSet(imageUris);
                        // A single-item clip is either consumed whole, returning null, or passed
                        // on whole.
                        if (clipData.getItemCount() == 1) {
                            ClipData.Item itemAt = clipData.getItemAt(0);
                            // An item is kept when its URI was not accepted or when it also
                            // carries text or HTML, so mixed items still reach the field.
                            if (!acceptedUris.contains(itemAt.getUri()) || itemAt.getText() != null || itemAt.getHtmlText() != null) {
                                return contentInfo;
                            }
                            return null;
                        }
                        ArrayList remainingItems = null;
                        int itemCount2 = clipData.getItemCount();
                        for (int i2 = 0; i2 < itemCount2; i2++) {
                            ClipData.Item itemAt2 = clipData.getItemAt(i2);
                            if (!acceptedUris.contains(itemAt2.getUri()) || itemAt2.getText() != null || itemAt2.getHtmlText() != null) {
                                if (remainingItems == null) {
                                    remainingItems = new ArrayList();
                                }
                                remainingItems.add(itemAt2);
                            }
                        }
                        if (remainingItems == null || remainingItems.isEmpty()) {
                            return null;
                        }
                        // If every item was kept, the original payload is returned rather than a
                        // copy.
                        if (remainingItems.size() == clipData.getItemCount()) {
                            return contentInfo;
                        }
                        // Example: a clip of three items, two of them accepted images, yields a
                        // payload holding only the third item, with a copy of the description and
                        // the same source and extras.
                        ClipDescription clipDescription = new ClipDescription(((ClipDescriptionHolder) contentInfo.description).description);
                        ClipData filteredClip = new ClipData(clipDescription, (ClipData.Item) CollectionJoiner.first(remainingItems));
                        int size = remainingItems.size();
                        for (int i3 = 1; i3 < size; i3++) {
                            filteredClip.addItem((ClipData.Item) remainingItems.get(i3));
                        }
                        return new ContentPayload(new ClipDataHolder(filteredClip), new ClipDescriptionHolder(clipDescription), source, (ContentExtras) contentInfo.extras);
                    }
                    return contentInfo;
                }
                return contentInfo;
            }
            return contentInfo;
        }
        return contentInfo;
    }
}

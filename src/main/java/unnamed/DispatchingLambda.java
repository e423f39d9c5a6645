/*
 * Turns one captured kind number and three captured values into one of many unrelated
 * single-argument callbacks. The same class serves as lifecycle observers, draw and placement
 * blocks, scroll and drag steps, lazy-list and menu builders, and state updates. Each constructor
 * stores the kind and the three values. invoke then casts them, together with its one argument, to
 * the types its case expects and runs that case. A kind outside 0 to 28 falls to the default case,
 * which collects observed scopes. Nothing carries over between calls except what the captured
 * objects themselves hold.
 */
package unnamed;

import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.textclassifier.TextClassification;

import androidx.core.content.FileProvider;

import com.m57.hermescontrol.data.model.EnvVarField;
import com.m57.hermescontrol.data.model.ManagedFileEntry;
import com.m57.hermescontrol.ui.chat.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

/**
 * Single-argument callback shared by many call sites; {@code kind} selects the behaviour
 * and the three captured values are interpreted accordingly.
 */
public final class DispatchingLambda implements Function1Callback {
    /**
     * Picks the case that invoke runs. It is fixed at construction, so one instance always behaves
     * the same way.
     */
    public final int kind;
    /**
     * The three captured values have no common meaning: each case casts them to its own types, so
     * a value of the wrong type for the kind fails with a ClassCastException on the first call.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Builds kind 11, which feeds one scroll animation step through the node's scroll logic and
     * cancels the given job when the step is not fully consumed.
     */
    public DispatchingLambda(ScrollNodeRef first, ScrollConfig config, JobRef second, ScrollScopeRef third) {
        kind = 11;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Runs the case chosen by kind with arg as its single input. It usually returns the shared
     * unit value, but returns a dispose action for kinds 0 and 25, a traversal action for 16, a
     * Boolean for 21 and a measured size for 26.
     */
    @Override
    public final Object invoke(Object arg) {
        // Locals are declared once for all cases. Several cases use result as a marker that a cast
        // or lookup succeeded, count as a counter or flag, and text as an output string that keeps
        // its initial value unless a case fills it.
        int kind = this.kind;
        String text = "";
        ScrollOrientation vertical = ScrollOrientation.Vertical;
        int count = 0;
        DropHandler dropHandler = null;
        ColorValue color = null;
        JsonLiteral literal = null;
        ComposeHostView hostView = null;
        String safeName = null;
        Object result = null;
        // Starts as large; case 3 clears it when the badge is no wider than the compact size.
        int largeBadge = 1;
        UnitValue unit = UnitValue.INSTANCE;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                {
                    LifecycleHolder owner = (LifecycleHolder) first;
                    Function1Callback onEvent = (Function1Callback) second;
                    ClickAction onDispose = (ClickAction) third;
                    DisposableScope scope = (DisposableScope) arg;
                    // The observer built from onEvent is added to the owner's lifecycle, and the
                    // same instance goes into the returned dispose action along with onDispose and
                    // the owner.
                    ObserverLambda observer = new ObserverLambda(onEvent, 0);
                    owner.lifecycle().addObserver(observer);
                    return new DisposeAction(onDispose, owner, observer, 0);
                }
            case 1:
                {
                    ViewHolderBase holder = (EmbeddedViewHolder) first;
                    LayoutNodeRef node = (LayoutNodeRef) second;
                    View view = (EmbeddedViewHolder) third;
                    CanvasRef canvas = ((DrawingScope) arg).drawContext().canvas();
                    // 8 is View.GONE, so a gone content view draws nothing; isDrawing is set only
                    // around the draw and cleared afterwards.
                    if (holder.contentView.getVisibility() != 8) {
                        holder.isDrawing = true;
                        NodeOwner owner = node.owner;
                        // The native draw only happens when the node's owner is a ComposeHostView;
                        // any other owner leaves result null and the draw is skipped.
                        if (owner instanceof ComposeHostView) {
                            hostView = (ComposeHostView) owner;
                            result = hostView;
                        }
                        if (result != null) {
                            Canvas nativeCanvas = CanvasAdapters.nativeCanvas(canvas);
                            hostView.getAndroidViewsHandler$ui();
                            view.draw(nativeCanvas);
                        }
                        holder.isDrawing = false;
                    }
                    return unit;
                }
            case 2:
                {
                    FloatHolder previous = (FloatHolder) first;
                    ScrollPositionRef scrollState = (ScrollPositionRef) second;
                    FloatHolder velocityHolder = (FloatHolder) third;
                    AnimationScopeRef animScope = (AnimationScopeRef) arg;
                    // The animation reports absolute values, so the step is the new value minus
                    // the one stored in previous; for example, previous 100 and value 130 give a
                    // delta of 30.
                    float delta = ((Number) animScope.valueState.getValue()).floatValue() - previous.element;
                    float before = scrollState.position.getFloatValue();
                    scrollState.applyOffset(before + delta);
                    // Consumed is measured as the actual change in position, so clamping shows up
                    // as a shortfall. If only 10 of the 30 are applied, |30 - 10| = 20 exceeds 0.5
                    // and the animation is cancelled.
                    float consumed = scrollState.position.getFloatValue() - before;
                    // previous and velocityHolder are written on every frame, so after a
                    // cancellation they hold the last frame's value and velocity.
                    previous.element = ((Number) animScope.valueState.getValue()).floatValue();
                    velocityHolder.element = ((Number) animScope.velocity()).floatValue();
                    // Stop once the scroll position no longer follows the animation.
                    if (Math.abs(delta - consumed) > 0.5F) {
                        animScope.cancelAnimation();
                    }
                    return unit;
                }
            case 3:
                {
                    PlaceableItem badge = (PlaceableItem) first;
                    DensityScope density = (MeasureScopeRef) second;
                    PlaceableItem anchor = (PlaceableItem) third;
                    PlacementScopeRef scope = (PlacementScopeRef) arg;
                    // A badge no wider than the compact size in pixels counts as small and gets
                    // offsets of 6 and 6; a wider badge gets 12 horizontally and 14 vertically.
                    if (badge.width <= density.roundToPx(DimensionTokens.compactSize)) {
                        largeBadge = 0;
                    }
                    float horizontalOffset = largeBadge != 0 ? 12.0F : 6.0F;
                    float verticalOffset = largeBadge != 0 ? 14.0F : 6.0F;
                    // The anchor is placed at the origin first; the badge is then placed against
                    // the anchor's right edge and top.
                    PlacementScopeRef.placeRelative(scope, anchor, 0, 0);
                    // x is the smaller of the anchor width minus the horizontal offset and the
                    // rightEdge line minus the badge width. A missing line defaults to positive
                    // infinity, which the int cast turns into Integer.MAX_VALUE, so min ignores
                    // it. Example, at a density where roundToPx keeps the value: an anchor 48 wide
                    // with a wide badge gives x = 48 - 12 = 36.
                    int x = Math.min(anchor.width - density.roundToPx(horizontalOffset),
                            (int) scope.lineOrDefault(BadgeLines.rightEdge, Float.POSITIVE_INFINITY) - badge.width);
                    int negativeHeight = -badge.height;
                    // y is the larger of the vertical offset minus the badge height and the
                    // topEdge line. A missing line becomes Integer.MIN_VALUE and drops out. A wide
                    // badge 16 high gives 14 - 16 = -2, so it sits 2 pixels above the anchor.
                    PlacementScopeRef.placeRelative(scope, badge, x, Math.max(density.roundToPx(verticalOffset) + negativeHeight,
                            (int) scope.lineOrDefault(BadgeLines.topEdge, Float.NEGATIVE_INFINITY)));
                    return unit;
                }
            case 4:
                {
                    String label = (String) first;
                    CoroutineScopeRef scope = (CoroutineScopeRef) second;
                    ActionTarget target = (ActionTarget) third;
                    SemanticsReceiver semantics = (SemanticsReceiver) arg;
                    // The action stored under actionKey is built from the coroutine scope and the
                    // target, and carries label as its label.
                    ScopedLambda action = new ScopedLambda(16, scope, target);
                    PropertyRef[] properties = SemanticsProperties.properties;
                    semantics.set(SemanticsActionKeys.actionKey, new LabeledAction(label, action));
                    return unit;
                }
            case 5:
                {
                    Function1Callback onResult = (Function1Callback) second;
                    Context context = (Context) first;
                    PermissionLauncher launcher = (PermissionLauncher) third;
                    // A false arg reports false at once. On API 33 and later, when
                    // checkSelfPermission returns anything but 0 (granted) for the notification
                    // permission, the request is launched and onResult is not called on this path.
                    // Below API 33, or when the permission is already granted, true is reported.
                    if (!(Boolean) arg) {
                        onResult.invoke(Boolean.FALSE);
                    } else if (Build.VERSION.SDK_INT >= 33
                            && PermissionChecks.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
                        launcher.launch("android.permission.POST_NOTIFICATIONS");
                    } else {
                        onResult.invoke(Boolean.TRUE);
                    }
                    return unit;
                }
            case 6:
                {
                    StateMap values = (StateMap) first;
                    EnvVarField field = (EnvVarField) second;
                    StateMap pending = (StateMap) third;
                    String value = (String) arg;
                    // Saving a value also clears any pending entry under the same key, so after
                    // this call the key is in values and not in pending.
                    values.put(field.getKey(), value);
                    pending.remove(field.getKey());
                    return unit;
                }
            case 7:
                {
                    List items = (List) first;
                    Function1Callback onItemClick = (Function1Callback) second;
                    Function1Callback onItemAction = (Function1Callback) third;
                    LazyListBuilder builder = (LazyListBuilder) arg;
                    int size = items.size();
                    ContentTypeLambda contentType = new ContentTypeLambda(18, items);
                    ItemContentLambda content = new ItemContentLambda(items, onItemClick, onItemAction, 2);
                    // Items get no key, so rows are told apart by position; contentType and the
                    // row content both read the same items list.
                    builder.items(size, null, contentType, new ComposableBlock(content, true, 2039820996));
                    return unit;
                }
            case 8:
                {
                    SpeechController controller = (SpeechController) first;
                    StateHolder voiceState = (StateHolder) second;
                    StateHolder voiceNameState = (StateHolder) third;
                    ChatMessage message = (ChatMessage) arg;
                    // With a voice, the key combines the voice with its name, using "none" when
                    // the name is null.
                    VoiceProfile voice = (VoiceProfile) voiceState.getValue();
                    String voiceKey;
                    if (voice != null) {
                        String voiceName = (String) voiceNameState.getValue();
                        voiceKey = voice.describe(voiceName == null ? "none" : voiceName);
                    } else {
                        voiceKey = null;
                    }
                    // With no voice, voiceKey stays null and String.valueOf turns it into the text
                    // "null", so requests with and without a voice still differ.
                    String requestKey = String.valueOf(voiceKey);
                    String id = message.getId();
                    RegexPattern firstPattern = MarkdownPatterns.fencedCode;
                    String content = message.getContent();
                    // Strip markdown so the message reads naturally when spoken; code is kept aside and restored.
                    if (!StringsExt.isBlank(content)) {
                        // codeSpans is filled by the lambdas passed to the fenced and inline code
                        // replacements, with fenced blocks handled first. The loop below puts the
                        // entries back by their position in the list.
                        ArrayList codeSpans = new ArrayList<>();
                        String noCodeBlocks = MarkdownPatterns.fencedCode.replaceWith(new ListLambda(codeSpans, 6), content);
                        String noInlineCode = MarkdownPatterns.inlineCode.replaceWith(new ListLambda(codeSpans, 7), noCodeBlocks);
                        // Each step works on the previous step's output. Emphasis, strikethrough,
                        // image and link steps keep a capture group, while URLs and HTML tags
                        // become spaces and heading, quote and bullet prefixes are dropped.
                        String noBold = MarkdownPatterns.boldMarker.replace(noInlineCode, "$1");
                        String noItalic = MarkdownPatterns.italicMarker.replace(noBold, "$1");
                        String noUrls = MarkdownPatterns.urlPattern.replace(noItalic, " ");
                        String noTags = MarkdownPatterns.htmlTag.replace(noUrls, " ");
                        String noHeadings = MarkdownPatterns.headingPrefix.replace(noTags, "");
                        String noQuotes = MarkdownPatterns.quotePrefix.replace(noHeadings, "");
                        String noBullets = MarkdownPatterns.listBullet.replace(noQuotes, "");
                        // Table rule matches become spaces, and then every remaining pipe
                        // character becomes a space too.
                        String noTableRules = StringReplaceExt.replace(MarkdownPatterns.tableRule.replace(noBullets, " "), "|", " ");
                        String noImages = MarkdownPatterns.imageLink.replace(noTableRules, "$2");
                        String noLinks = MarkdownPatterns.textLink.replace(noImages, "$2");
                        String noStrikes = MarkdownPatterns.strikethrough.replace(noLinks, "$1");
                        String withBreaks = MarkdownPatterns.lineBreak.replace(noStrikes, "$1 ");
                        // Line breaks keep their captured text plus a space, and paragraph breaks
                        // become ". " so each paragraph ends as a sentence.
                        String withPauses = MarkdownPatterns.paragraphBreak.replace(withBreaks, ". ");
                        // Markers are matched by index in list order: the first span replaces the
                        // marker numbered 0, the second the one numbered 1, and so on, with count
                        // as the running index.
                        for (String span : (ArrayList<String>) codeSpans) {
                            withPauses = StringReplaceExt.replace(withPauses, "\0HERMESCODE" + count + "\0", span);
                            count++;
                        }
                        // Whitespace runs collapse to one space and the ends are trimmed before
                        // spaces in front of punctuation are removed. With blank content, text
                        // keeps its initial value.
                        String collapsed = StringsExt.trim(MarkdownPatterns.whitespace.replace(withPauses, " ")).toString();
                        text = MarkdownPatterns.spaceBeforePunctuation.replace(collapsed, "$1");
                    }
                    // The request ties the voice key, message id and spoken text together; request
                    // equality drives both the toggle check and the cache checks below.
                    SpeechRequest request = new SpeechRequest(requestKey, id, text);
                    // Blank text, including that of a message with blank content, triggers
                    // nothing.
                    if (!StringsExt.isBlank(text)) {
                        // Invoking this for the request already current toggles playback instead
                        // of restarting it.
                        if (CoreUtils.areEqual(controller.currentRequest, request)) {
                            controller.togglePlayback();
                        } else {
                            // Each new request gets a higher generation number, which is handed to
                            // playCached or to the launched task for this request.
                            long generation = controller.generation + 1L;
                            controller.generation = generation;
                            JobHandle job = controller.job;
                            // Any previous job is cancelled and the player is stopped before the
                            // new request is set up.
                            if (job != null) {
                                job.cancel(null);
                            }
                            controller.player.stop();
                            SpeechRequest cached = controller.cachedRequest;
                            // Cached audio for a different request is dropped: its file is
                            // deleted, any failure of the delete is ignored, and both cache fields
                            // are cleared. A cache for the same request is kept.
                            if (cached != null && !cached.equals(request)) {
                                CachedAudio audio = controller.cachedAudio;
                                if (audio != null) {
                                    try {
                                        audio.file.delete();
                                    } catch (Throwable ignored) {}
                                }
                                controller.cachedAudio = null;
                                controller.cachedRequest = null;
                            }
                            controller.currentRequest = request;
                            StateFlowRef speakingId = controller.speakingId;
                            speakingId.updateState(null, id);
                            CachedAudio audio = controller.cachedAudio;
                            // Cached audio is played directly only when it belongs to exactly this
                            // request. Otherwise a task is launched and stored in controller.job,
                            // where the next new request cancels it.
                            if (audio != null && CoreUtils.areEqual(controller.cachedRequest, request)) {
                                controller.playCached(audio, generation);
                            } else {
                                controller.job = Coroutines.launch(controller.scope, null,
                                        new TaskLambda(controller, request, generation, null, 6), 3);
                            }
                        }
                    }
                    return unit;
                }
            case 9:
                {
                    TimelineState timeline = (TimelineState) first;
                    Function1Callback onOpen = (Function1Callback) second;
                    ClickAction onLoadMore = (ClickAction) third;
                    LazyListBuilder builder = (LazyListBuilder) arg;
                    List entries = timeline.entries;
                    // Entries get keys through keyOf via the adapter, unlike the position-keyed
                    // list of kind 7.
                    TimelineKeyLambda keyOf = new TimelineKeyLambda(16);
                    int size = entries.size();
                    KeyLambdaAdapter key = new KeyLambdaAdapter(21, keyOf, entries);
                    ContentTypeLambda contentType = new ContentTypeLambda(19, entries);
                    ItemContentLambda content = new ItemContentLambda(entries, timeline, onOpen, 3);
                    builder.items(size, key, contentType, new ComposableBlock(content, true, 802480018));
                    // && binds tighter than ||, so the load-more row appears while loading more,
                    // or when more entries exist and at least one is shown. An empty timeline with
                    // hasMore true that is not loading gets no row.
                    if (timeline.isLoadingMore || timeline.hasMore && !((Collection) timeline.entries).isEmpty()) {
                        ItemLambda loadMore = new ItemLambda(15, timeline, onLoadMore);
                        LazyListBuilder.item(builder, "timeline-load-more", new ComposableBlock(loadMore, true, -916539204), 2);
                    }
                    return unit;
                }
            case 10:
                {
                    JsonNode value = (JsonNode) first;
                    MutableStateHolder focused = (MutableStateHolder) second;
                    MutableStateHolder textState = (MutableStateHolder) third;
                    FocusStateRef focusState = (FocusStateRef) arg;
                    // focused mirrors the focus state on every change.
                    focused.setValue(focusState.isFocused());
                    // On losing focus, the text is reset from the value: a JsonLiteral's non-null
                    // content, or else the initial text. While the field is focused, textState is
                    // left alone.
                    if (!focusState.isFocused()) {
                        if (value instanceof JsonLiteral) {
                            literal = (JsonLiteral) value;
                            result = literal;
                        }
                        if (result != null) {
                            String literalContent = literal.content();
                            if (literalContent != null) {
                                text = literalContent;
                            }
                        }
                        textState.setValue(text);
                    }
                    return unit;
                }
            case 11:
                {
                    // The sign is -1 unless reverseDirection is set, and the same sign is applied
                    // again to the consumed amount, bringing it back to the caller's direction.
                    // Example: an arg of 20 with no reversal scrolls by a delta of -20.
                    float sign = -1.0F;
                    ScrollNodeRef node = (ScrollNodeRef) first;
                    JobRef continuation = (JobRef) second;
                    ScrollScopeRef scope = (ScrollScopeRef) third;
                    float floatValue = (Float) arg;
                    if (node.reverseDirection) {
                        sign = 1.0F;
                    }
                    float delta = sign * floatValue;
                    ScrollLogic logic = node.scrollLogic;
                    long offset = logic.reverseIfNeeded(logic.toOffset(delta));
                    ScrollLogic scopeLogic = scope.logic;
                    float consumed = logic.toFloat(logic.reverseIfNeeded(scopeLogic.performScroll(scopeLogic.scrollSource, offset, 1))) * sign;
                    // If less than the full amount is consumed, say 5 of 20, the continuation is
                    // cancelled with a CancellationException whose message ends "(5.0 < 20.0)".
                    if (Math.abs(consumed) < Math.abs(floatValue)) {
                        String message = "Scroll animation cancelled because scroll was not consumed (" + consumed + " < "
                                + floatValue + ")";
                        CancellationException cancellation = new CancellationException(message);
                        cancellation.initCause(null);
                        continuation.cancel(cancellation);
                    }
                    return unit;
                }
            case 12:
                {
                    TextFieldStateRef state = (TextFieldStateRef) first;
                    TextValueRef value = (TextValueRef) second;
                    OffsetTranslator mapping = (OffsetTranslator) third;
                    DrawingScope scope = (DrawingScope) arg;
                    // Nothing is drawn, not even the text, until a text layout exists.
                    TextLayoutResultRef layoutResult = state.layoutResult();
                    if (layoutResult != null) {
                        CanvasRef canvas = scope.drawContext().canvas();
                        long highlight = ((TextRangeValue) state.highlightRange.getValue()).packed;
                        long preview = ((TextRangeValue) state.previewRange.getValue()).packed;
                        TextLayoutRef layout = layoutResult.layout;
                        PaintRef paint = state.highlightPaint;
                        long selectionColor = state.selectionColor;
                        // At most one range is highlighted per draw, in priority order:
                        // highlightRange in the selection color, then previewRange in a faded text
                        // color, then the value's own selection.
                        if (!TextRangeValue.isCollapsed(highlight)) {
                            paint.setColor(selectionColor);
                            // Ranges are in original text offsets and are mapped into transformed
                            // text before drawing; a range that maps to equal start and end draws
                            // nothing.
                            int start = mapping.originalToTransformed(TextRangeValue.start(highlight));
                            int end = mapping.originalToTransformed(TextRangeValue.end(highlight));
                            if (start != end) {
                                canvas.drawPath(layout.getPathForRange(start, end), paint);
                            }
                        } else if (!TextRangeValue.isCollapsed(preview)) {
                            long textColor = layout.input.style.color();
                            ColorValue colorBox = new ColorValue(textColor);
                            // 16 is the packed "unspecified" color.
                            if (textColor != 16L) {
                                color = colorBox;
                                result = color;
                            }
                            long baseColor;
                            if (result != null) {
                                baseColor = color.packed;
                            } else {
                                baseColor = ColorValue.UNSPECIFIED;
                            }
                            // The preview uses the text color at a fifth of its alpha, so an
                            // opaque text color gives alpha 0.2. An unspecified text color falls
                            // back to ColorValue.UNSPECIFIED.
                            paint.setColor(ColorValue.copyWithAlpha(ColorValue.alpha(baseColor) * 0.2F, baseColor));
                            int start = mapping.originalToTransformed(TextRangeValue.start(preview));
                            int end = mapping.originalToTransformed(TextRangeValue.end(preview));
                            if (start != end) {
                                canvas.drawPath(layout.getPathForRange(start, end), paint);
                            }
                        } else if (!TextRangeValue.isCollapsed(value.selection)) {
                            paint.setColor(selectionColor);
                            long selection = value.selection;
                            int start = mapping.originalToTransformed(TextRangeValue.start(selection));
                            int end = mapping.originalToTransformed(TextRangeValue.end(selection));
                            if (start != end) {
                                canvas.drawPath(layout.getPathForRange(start, end), paint);
                            }
                        }
                        // The text is painted after the highlight, so the glyphs sit on top of it.
                        TextDrawing.paint(canvas, layout);
                    }
                    return unit;
                }
            case 13:
                {
                    String scriptLabel = (String) first;
                    Function1Callback onModeChange = (Function1Callback) second;
                    String urlLabel = (String) third;
                    String selected = (String) arg;
                    // If both labels are equal, "script" wins because it is checked first; any
                    // other selection maps to "off".
                    if (selected.equals(scriptLabel)) {
                        onModeChange.invoke("script");
                    } else if (selected.equals(urlLabel)) {
                        onModeChange.invoke("url");
                    } else {
                        onModeChange.invoke("off");
                    }
                    return unit;
                }
            case 14:
                {
                    FloatHolder previous = (FloatHolder) first;
                    ScrollConsumer consumer = (ScrollConsumer) second;
                    FloatHolder velocityHolder = (FloatHolder) third;
                    AnimationScopeRef animScope = (AnimationScopeRef) arg;
                    float delta = ((Number) animScope.valueState.getValue()).floatValue() - previous.element;
                    float consumed = consumer.scrollBy(delta);
                    previous.element = ((Number) animScope.valueState.getValue()).floatValue();
                    velocityHolder.element = ((Number) animScope.velocity()).floatValue();
                    if (Math.abs(delta - consumed) > 0.5F) {
                        animScope.cancelAnimation();
                    }
                    return unit;
                }
            case 15:
                {
                    ContextMenuData menuData = (ContextMenuData) first;
                    Context context = (Context) second;
                    MenuSession session = (MenuSession) third;
                    ContextMenuBuilder builder = (ContextMenuBuilder) arg;
                    List components;
                    List list = components = menuData.components;
                    // The component count is read once, before the loop.
                    int size = ((Collection) components).size();
                    for (int index = 0; index < size; index++) {
                        MenuComponent component = (MenuComponent) list.get(index);
                        // A menu item gets an icon only when iconRes is nonzero, and its click
                        // action is built with the item and the session.
                        if (component instanceof MenuItemComponent) {
                            MenuItemComponent item = (MenuItemComponent) component;
                            LabelLambda label = new LabelLambda(item, 22);
                            ComposableBlock icon;
                            if (item.iconRes == 0) {
                                icon = null;
                            } else {
                                IconLambda iconContent = new IconLambda(item, 1);
                                icon = new ComposableBlock(iconContent, true, -1930700965);
                            }
                            ContextMenuBuilder.addItem(builder, label, icon, new ClickLambda(6, item, session), 6);
                        } else if (component instanceof ClassificationItem) {
                            // Classification entries are added only on API 28 or later and with a
                            // non-null context; otherwise they are left out of the menu.
                            if (Build.VERSION.SDK_INT >= 28) {
                                ClassificationItem classified = (ClassificationItem) component;
                                if (context != null) {
                                    int actionIndex = classified.actionIndex;
                                    TextClassification classification = classified.classification;
                                    Drawable drawable = classified.icon;
                                    // A negative index stands for the classification's primary action.
                                    if (actionIndex < 0) {
                                        TextLambda label = new TextLambda(classification, 6);
                                        ComposableBlock icon;
                                        if (drawable != null) {
                                            DrawableIconLambda iconContent = new DrawableIconLambda(drawable, 0);
                                            icon = new ComposableBlock(iconContent, true, -1123224187);
                                        } else {
                                            icon = null;
                                        }
                                        ContextMenuBuilder.addItem(builder, label, icon, new ContextLambda(25, context, classification), 6);
                                    } else {
                                        // A non-negative actionIndex picks that entry from the
                                        // classification's actions, so it must be below the number
                                        // of actions.
                                        RemoteAction action = (RemoteAction) classification.getActions().get(actionIndex);
                                        TextLambda label = new TextLambda(action, 7);
                                        ComposableBlock icon;
                                        if (drawable != null) {
                                            DrawableIconLambda iconContent = new DrawableIconLambda(drawable, 1);
                                            icon = new ComposableBlock(iconContent, true, 1106162332);
                                        } else {
                                            icon = null;
                                        }
                                        ContextMenuBuilder.addItem(builder, label, icon, new ActionLambda(action, 11), 6);
                                    }
                                }
                            }
                        } else if (component instanceof MenuSeparator) {
                            // Separators add the shared CoreUtils.menuSeparator entry; component
                            // types not matched above add nothing.
                            builder.entries.add(CoreUtils.menuSeparator);
                        }
                    }
                    return unit;
                }
            case 16:
                {
                    DragEventRef event = (DragEventRef) first;
                    DropTargetNode parent = (DropTargetNode) second;
                    BooleanHolder handled = (BooleanHolder) third;
                    DropTargetNode child = (DropTargetNode) arg;
                    TraversalAction action;
                    // A node that is not attached is skipped together with its subtree.
                    if (!child.isAttached) {
                        action = TraversalAction.SkipSubtreeAndContinueTraversal;
                    } else {
                        // Each drag session must start with currentTarget null; a leftover target
                        // is reported through StateChecks.illegalState.
                        if (child.currentTarget != null) {
                            StateChecks.illegalState("DragAndDropTarget self reference must be null at the start of a drag and drop session");
                        }
                        Function1Callback factory = child.targetFactory;
                        // With no factory, or a factory that returns null, currentTarget is set to
                        // null and the node is not registered.
                        if (factory != null) {
                            dropHandler = (DropHandler) factory.invoke(event);
                            result = dropHandler;
                        }
                        child.currentTarget = dropHandler;
                        int accepted;
                        if (result != null) {
                            accepted = 1;
                        } else {
                            accepted = 0;
                        }
                        // A node that produced a handler is added to the drag manager's
                        // interestedNodes, which is reached through the parent node's owner.
                        if (accepted != 0) {
                            ((DragDropManager) ((ComposeHostView) NodeLookups.requireOwner(parent)).getDragAndDropManager()).interestedNodes.add(child);
                        }
                        // Once any node accepts, handled becomes true and stays true for the rest
                        // of the traversal.
                        handled.element = handled.element || accepted != 0 ? true : count != 0;
                        // Traversal continues to other nodes whether or not this one accepted.
                        action = TraversalAction.ContinueTraversal;
                    }
                    return action;
                }
            case 17:
                {
                    LookaheadScopeRef lookahead = (MeasureScopeRef) first;
                    AnchoredNode node = (AnchoredNode) second;
                    PlaceableItem placeable = (PlaceableItem) third;
                    PlacementScopeRef scope = (PlacementScopeRef) arg;
                    // During lookahead, the node is placed at the anchor position of the target
                    // value; otherwise it is placed at the state's current offset.
                    boolean lookingAhead = lookahead.isLookingAhead();
                    AnchorState state = node.state;
                    float offset;
                    if (lookingAhead) {
                        offset = state.anchors().positionOf(node.state.targetValue.getValue());
                    } else {
                        offset = state.requireOffset();
                    }
                    ScrollOrientation orientation = node.orientation;
                    // The offset goes on the axis named by orientation, the other axis gets 0, and
                    // both are rounded to whole pixels. For example, a horizontal offset of 12.6
                    // places the node at (13, 0).
                    float x = orientation == ScrollOrientation.Horizontal ? offset : 0.0F;
                    float y = orientation != vertical ? 0.0F : offset;
                    // directPlacement is set only around this one place call.
                    scope.directPlacement = true;
                    scope.place(placeable, MathExt.roundToInt(x), MathExt.roundToInt(y), 0.0F);
                    scope.directPlacement = false;
                    return unit;
                }
            case 18:
                {
                    DeltaDispatcher dispatcher = (DeltaDispatcher) first;
                    DraggableNode node = (DraggableNode) second;
                    ScrollOrientation orientation = (ScrollOrientation) third;
                    long offset = ((OffsetValue) arg).packed;
                    long scaled;
                    // reverseDirection flips both components by scaling with -1. For example, a
                    // reversed vertical drag with y equal to 10 yields a delta of -10.
                    if (node.reverseDirection) {
                        scaled = OffsetMath.times(-1.0F, offset);
                    } else {
                        scaled = OffsetMath.times(1.0F, offset);
                    }
                    DragScopeDefault noOpScope = DragDefaults.noOpScope;
                    // The packed offset keeps x in the high and y in the low 32 bits.
                    float delta = Float.intBitsToFloat((int) (orientation == vertical ? scaled & 0xffffffffL : scaled >> 32));
                    // Variant 0 drags the anchor state to the offset it computes for the delta,
                    // variant 1 dispatches the delta to the wrapped drag state, and any other
                    // variant passes it to onDelta.
                    switch (dispatcher.variant) {
                        case 0:
                            {
                                AnchorState state = (AnchorState) dispatcher.target;
                                DragScopeRef.dragTo((DragScopeRef) state.dragScope, state.newOffsetForDelta(delta));
                                break;
                            }
                        case 1:
                            {
                                ((DragStateWrapper) dispatcher.target).state.dispatch(delta);
                                break;
                            }
                        default:
                            ((DeltaReceiver) dispatcher.target).onDelta(delta);
                            break;
                    }
                    return unit;
                }
            case 19:
                {
                    FileBrowserModel model = (FileBrowserModel) first;
                    MutableStateHolder browserState = (MutableStateHolder) second;
                    Context context = (Context) third;
                    LazyListBuilder builder = (LazyListBuilder) arg;
                    // A breadcrumb row keyed "breadcrumb" comes first, then an "up" row only when
                    // the current state has a parent path.
                    ItemLambda breadcrumb = new ItemLambda(23, model, browserState);
                    LazyListBuilder.item(builder, "breadcrumb", new ComposableBlock(breadcrumb, true, -918886667), 2);
                    if (((FileBrowserState) browserState.getValue()).parentPath != null) {
                        ModelLambda up = new ModelLambda(model, 16);
                        LazyListBuilder.item(builder, "up", new ComposableBlock(up, true, 190423930), 2);
                    }
                    // browserState is read again here, so the entry rows use the state current
                    // when the list is built.
                    List entries = ((FileBrowserState) browserState.getValue()).entries;
                    EntryKeyLambda keyOf = new EntryKeyLambda(12);
                    int size = entries.size();
                    KeyLambdaAdapter key = new KeyLambdaAdapter(28, keyOf, entries);
                    ContentTypeLambda contentType = new ContentTypeLambda(25, entries);
                    EntryRowLambda row = new EntryRowLambda(entries, model, context, browserState);
                    builder.items(size, key, contentType, new ComposableBlock(row, true, 802480018));
                    return unit;
                }
            case 20:
                {
                    FileBrowserModel model = (FileBrowserModel) first;
                    ManagedFileEntry entry = (ManagedFileEntry) second;
                    Context context = (Context) third;
                    LoadResult loadResult = (LoadResult) arg;
                    // Only a success that carries bytes is written out; null bytes, a load
                    // failure, and any failure while writing or launching each end in a showError
                    // message.
                    if (loadResult instanceof LoadSuccess) {
                        DecodedFile decoded = (DecodedFile) ((LoadSuccess) loadResult).value;
                        byte[] bytes = decoded.bytes;
                        if (bytes == null) {
                            model.showError("Could not decode file");
                        } else {
                            // Write the bytes to a cache file and hand it to a viewer through the FileProvider.
                            Object outcome;
                            opened: {
                                Throwable error;
                                failed: {
                                    File file;
                                    FileOutputStream stream;
                                    try {
                                        String name = entry.getName();
                                        // Every character outside letters, digits, dot, underscore
                                        // and hyphen becomes an underscore, so "my report.pdf"
                                        // becomes "my_report.pdf". Only an empty name gives a
                                        // blank result, which falls back to "file".
                                        Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]");
                                        String sanitized = pattern.matcher(name).replaceAll("_");
                                        if (!StringsExt.isBlank(sanitized)) {
                                            safeName = sanitized;
                                            result = safeName;
                                        }
                                        if (result == null) {
                                            safeName = "file";
                                            result = safeName;
                                        }
                                        File cacheDir = context.getCacheDir();
                                        // Files are written to the cache directory as
                                        // hermes_files_ plus the safe name, so entries with the
                                        // same name reuse and overwrite one file.
                                        String fileName = "hermes_files_".concat(safeName);
                                        file = new File(cacheDir, fileName);
                                        stream = new FileOutputStream(file);
                                    } catch (Throwable openError) {
                                        error = openError;
                                        break failed;
                                    }
                                    try {
                                        stream.write(bytes);
                                    } catch (Throwable writeError) {
                                        try {
                                            throw writeError;
                                        } catch (Throwable rethrown) {
                                            try {
                                                CloseHelpers.closeFinally(stream, writeError);
                                                throw rethrown;
                                            } catch (Throwable closeError) {
                                                error = closeError;
                                                break failed;
                                            }
                                        }
                                    }
                                    try {
                                        // The stream is closed before the URI is built, so the
                                        // written bytes are complete when the viewer reads them.
                                        stream.close();
                                        // The FileProvider authority is the package name plus
                                        // ".fileprovider", which must match a provider the app
                                        // declares.
                                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                                                file);
                                        Intent intent = new Intent("android.intent.action.VIEW");
                                        intent.setDataAndType(uri, decoded.mimeType);
                                        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which
                                        // lets the viewer read the content URI.
                                        intent.addFlags(1);
                                        // If no activity handles the type, startActivity throws,
                                        // and that error becomes the failure reported below.
                                        context.startActivity(intent);
                                        outcome = unit;
                                        break opened;
                                    } catch (Throwable launchError) {
                                        error = launchError;
                                    }
                                }
                                outcome = new FailureBox(error);
                            }
                            // outcome is unit on success or a FailureBox wrapping the error; a
                            // failure's message is appended to "Could not open file: ".
                            Throwable failure = ResultUtils.exceptionOrNull(outcome);
                            if (failure != null) {
                                model.showError("Could not open file: " + failure.getMessage());
                            }
                        }
                    } else {
                        // LoadResult is expected to be a success or a failure; anything else goes
                        // to WhenChecks.noBranch.
                        if (!(loadResult instanceof LoadFailure)) {
                            WhenChecks.noBranch();
                            return result;
                        }
                        model.showError("Failed to open file: " + ((LoadFailure) loadResult).error.getMessage());
                    }
                    result = unit;
                    return result;
                }
            case 21:
                {
                    FocusNode origin = (FocusNode) first;
                    FocusOwnerRef owner = (FocusOwnerRef) third;
                    Function1Callback onFound = (Function1Callback) second;
                    FocusNode candidate = (FocusNode) arg;
                    // The origin itself never counts as found, so the result is false for it; for
                    // any other candidate except the root, the result is whatever onFound returns.
                    if (!CoreUtils.areEqual(candidate, origin)) {
                        if (CoreUtils.areEqual(candidate, owner.rootNode)) {
                            // Landing on the root is reported through FocusErrors.illegalState.
                            FocusErrors.illegalState("Focus search landed at the root.");
                            return result;
                        }
                        count = ((Boolean) onFound.invoke(candidate)).booleanValue() ? 1 : 0;
                    }
                    result = count != 0;
                    return result;
                }
            case 22:
                {
                    Context context = (Context) first;
                    MutableStateHolder animatableState = (MutableStateHolder) second;
                    StateHolder playing = (MutableStateHolder) third;
                    ImageSuccess success = (ImageSuccess) arg;
                    ImageData image = success.result.image;
                    Resources resources = context.getResources();
                    Drawable drawable = ImageConversions.toDrawable(image, resources);
                    // Only animatable drawables are stored in animatableState, and the playing
                    // flag at load time decides whether the animation starts or stops. Static
                    // images leave the state unchanged.
                    if (drawable instanceof Animatable) {
                        Animatable animatable = (Animatable) drawable;
                        animatableState.setValue(animatable);
                        if ((Boolean) playing.getValue()) {
                            animatable.start();
                        } else {
                            animatable.stop();
                        }
                    }
                    return unit;
                }
            case 23:
                {
                    CoroutineScopeRef scope = (CoroutineScopeRef) first;
                    Context context = (Context) second;
                    ImportHandler handler = (ImportHandler) third;
                    Uri uri = (Uri) arg;
                    // A null uri launches nothing; otherwise the import runs in a coroutine on
                    // scope with the context, the uri and the handler.
                    if (uri != null) {
                        Coroutines.launch(scope, null, new UriImportTask(context, uri, handler, null), 3);
                    }
                    return unit;
                }
            case 24:
                {
                    StateHolder trigger = (MutableStateHolder) first;
                    ArrayList placements = (ArrayList) second;
                    List extraPlacements = (List) third;
                    PlacementScopeRef scope = (PlacementScopeRef) arg;
                    // Placements run in list order, the first list before the extra one, all with
                    // directPlacement set.
                    scope.directPlacement = true;
                    int size = placements.size();
                    for (int index = 0; index < size; index++) {
                        ((PlaceAction) placements.get(index)).placeIn(scope);
                    }
                    int extraSize = ((Collection) extraPlacements).size();
                    for (int index = 0; index < extraSize; index++) {
                        ((PlaceAction) extraPlacements.get(index)).placeIn(scope);
                    }
                    scope.directPlacement = false;
                    // Read only so that placement is redone when the state changes.
                    trigger.getValue();
                    return unit;
                }
            case 25:
                {
                    LifecycleHolder owner = (LifecycleHolder) first;
                    EventTarget target = (EventTarget) third;
                    Function1Callback onEvent = (Function1Callback) second;
                    DisposableScope scope = (DisposableScope) arg;
                    // The holder is created here and the same instance goes to both the observer
                    // and the dispose action.
                    ObjectHolder observerHolder = new ObjectHolder(0);
                    EventObserverLambda observer = new EventObserverLambda(target, observerHolder, onEvent, 1);
                    owner.lifecycle().addObserver(observer);
                    return new DisposeAction(owner, observer, observerHolder, 3);
                }
            case 26:
                {
                    DensityScope density = (DensityScope) first;
                    TextMeasurerRef measurer = (TextMeasurerRef) second;
                    TextStyleRef style = (TextStyleRef) third;
                    String label = (String) arg;
                    // Measures the label in the given style, takes the width from the high 32 bits
                    // of the packed size, and converts that pixel width through density into a
                    // size.
                    long size = density.pxToSize((int) (TextMeasurerRef.measure(measurer, label, style, 1020).size >> 32));
                    return new MeasuredSize(size);
                }
            case 27:
                {
                    CoroutineScopeRef scope = (CoroutineScopeRef) first;
                    AnimatedValueHolder holder = (AnimatedValueHolder) second;
                    ClickAction onFinished = (ClickAction) third;
                    float floatValue = (Float) arg;
                    // Animates holder toward the value in a coroutine and, once the launched job
                    // completes, runs the completion lambda built from holder and onFinished.
                    Coroutines.launch(scope, null, new AnimateToTask(holder, floatValue, null), 3).invokeOnCompletion(new CompletionLambda(holder, onFinished, 1));
                    return unit;
                }
            case 28:
                {
                    ConfirmViewModel model = (ConfirmViewModel) first;
                    String name = (String) second;
                    String value = (String) third;
                    // A true arg launches the model task with the name and value; either way the
                    // UI state is reset below.
                    if ((Boolean) arg) {
                        Coroutines.launch(Coroutines.scopeOf(model), null, new ModelTask(model, name, value, null, 2), 3);
                    }
                    StateFlowRef uiState = model.uiState;
                    Object current;
                    // Retries until compareAndSet swaps the state read in that same pass for its
                    // copy, so an update made elsewhere between the read and the write causes
                    // another pass instead of being overwritten with a stale copy.
                    while (!uiState.compareAndSet(current = uiState.getValue(),
                            ConfirmUiState.copy((ConfirmUiState) current, false, false, null, null, null, null, null, null, null, null, null, null,
                            false, false, false, false, null, false, null, null, 262143))) {}
                    return unit;
                }
            default:
                {
                    Set observed = (Set) first;
                    ScopeMapRef scopeMap = (ScopeMapRef) second;
                    ObjectHolder collected = (ObjectHolder) third;
                    // Only objects in the observed set are looked up, and each scope map entry is
                    // either a single scope or a set of scopes.
                    if (observed.contains(arg)) {
                        Object scopes = scopeMap.map.get(arg);
                        if (scopes != null) {
                            if (scopes instanceof HashSetStore) {
                                HashSetStore set = (HashSetStore) scopes;
                                Object[] elements = set.elements;
                                long[] metadata = set.metadata;
                                // metadata holds one control byte per slot, eight to a long.
                                // lastGroup, the last group walked, is the index just before the
                                // final long.
                                int lastGroup = metadata.length - 2;
                                // Walk the control bytes group by group and collect every occupied slot.
                                if (lastGroup >= 0) {
                                    int group = 0;
                                    while (true) {
                                        long word = metadata[group];
                                        // The test marks bytes whose high bit is set and low bit
                                        // is clear, and the result is compared against the mask
                                        // itself. A group is skipped only when all eight bytes are
                                        // marked, in which case none of them is below 128.
                                        if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                                            // The slot count is 8 for every group before lastGroup
                                            // and 7 for lastGroup itself. Before it, group -
                                            // lastGroup is negative, its complement is
                                            // non-negative, and the shift gives 0; at lastGroup
                                            // the difference is 0, its complement is -1, and the
                                            // shift gives 1.
                                            int slots = 8 - (~(group - lastGroup) >>> 31);
                                            for (int slot = 0; slot < slots; slot++) {
                                                // A control byte below 128 marks an occupied slot,
                                                // whose element index is group times 8 plus the slot
                                                // within the group; the word then shifts by 8 to
                                                // bring the next byte down.
                                                if ((0xffL & word) < 128L) {
                                                    ObservedScope scope = (ObservedScope) elements[(group << 3) + slot];
                                                    // The result list is created lazily, so
                                                    // collected.element stays null when nothing is
                                                    // found.
                                                    if (collected.element == null) {
                                                        collected.element = new ArrayList<>();
                                                    }
                                                    ((List) collected.element).add(scope);
                                                }
                                                word >>= 8;
                                            }
                                            // A short group can only be lastGroup, so the walk
                                            // ends there.
                                            if (slots != 8) {
                                                return unit;
                                            }
                                        }
                                        if (group == lastGroup) {
                                            return unit;
                                        }
                                        group++;
                                    }
                                }
                            } else {
                                // A single scope is stored directly rather than inside a set.
                                ObservedScope scope = (ObservedScope) scopes;
                                if (collected.element == null) {
                                    collected.element = new ArrayList<>();
                                }
                                ((List) collected.element).add(scope);
                            }
                        }
                    }
                    return unit;
                }
        }
    }

    /**
     * Builds kind 5, the notification permission check; the callback is stored as second and the
     * context as first, in a different order from the parameters.
     */
    public DispatchingLambda(Function1Callback second, Context first, PermissionLauncher third) {
        kind = 5;
        this.second = second;
        this.first = first;
        this.third = third;
    }

    /**
     * Builds kind 24: first is the state read after placing, and second and third are the two
     * placement lists, in the order they are run.
     */
    public DispatchingLambda(MutableStateHolder first, ArrayList second, List third, boolean flag) {
        kind = 24;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Builds kind 14, the fling step that scrolls through a consumer; first and third receive the
     * previous animation value and the latest velocity.
     */
    public DispatchingLambda(FloatHolder first, ScrollConsumer second, FloatHolder third, FlingContext context) {
        kind = 14;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Takes the callback as the third parameter but stores it as second, matching the cases that
     * read second as a Function1Callback.
     */
    public DispatchingLambda(Object first, Object third, Function1Callback callback, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        second = callback;
    }

    /**
     * General form that stores the three values in order for the given kind.
     */
    public DispatchingLambda(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}

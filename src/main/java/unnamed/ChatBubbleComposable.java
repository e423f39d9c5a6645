/*
 * Renders one user chat bubble as a composable lambda that receives a layout scope, a composer and
 * a change bitmask. It first derives a delivery state, strips image-path lines from the message
 * text, and builds an inline node from that text and the signature. Each of these results sits in
 * a remembered slot that is recomputed only when its inputs change. It then emits an outer padded
 * full-width box and an inner box, picks a text color that contrasts with the palette's primary
 * color, and hands all state and callbacks to UserBubbleContent inside a bordered, rounded
 * surface. Every startReusableNode and startReplaceGroup call is matched by an endGroup, so the
 * group nesting must stay balanced whenever steps are added.
 */
package unnamed;

import com.m57.hermescontrol.data.model.Attachment;
import com.m57.hermescontrol.ui.chat.ChatMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// --- ChatBubble (User) ---

public final class ChatBubbleComposable implements CoroutineFunction3 {
    /**
     * Compared with SENDING and ACCEPTED to choose the delivery state passed to the bubble
     * content.
     */
    public final PromptStatus status;
    public final ChatMessage message;
    public final String signature;
    public final boolean showSignature;
    /**
     * Passed with 1 to ModifierBuilder.fraction on the surface modifier, so it sizes the bubble
     * surface and not the outer box.
     */
    public final float fraction;
    public final ComposeValue onCopy;
    public final ComposeValue onRetry;
    public final String senderId;
    public final String timestamp;
    public final boolean isSelected;
    public final ComposeValue onLongPress;
    public final boolean isEditing;
    public final boolean isLast;

    /**
     * Only stores the values; nothing is computed until invoke runs, and each run reads the fields
     * afresh.
     */
    public ChatBubbleComposable(
            PromptStatus status,
            ChatMessage message,
            String signature,
            boolean showSignature,
            float fraction,
            ComposeValue onCopy,
            ComposeValue onRetry,
            String senderId,
            String timestamp,
            boolean isSelected,
            ComposeValue onLongPress,
            boolean isEditing,
            boolean isLast) {
        this.status = status;
        this.message = message;
        this.signature = signature;
        this.showSignature = showSignature;
        this.fraction = fraction;
        this.onCopy = onCopy;
        this.onRetry = onRetry;
        this.senderId = senderId;
        this.timestamp = timestamp;
        this.isSelected = isSelected;
        this.onLongPress = onLongPress;
        this.isEditing = isEditing;
        this.isLast = isLast;
    }

    /**
     * Either composes the bubble or, when the composer reports no update is needed, skips to the
     * end of its group; both paths return Unit.
     */
    @Override
    public final Object invoke(Object receiverObj, Object composerObj, Object changedObj) {
        LayoutScope layoutScope = (LayoutScope) receiverObj;
        Composer composer = (Composer) composerObj;
        int changed = (Integer) changedObj;

        layoutScope.getClass();
        // Masking with 0x11 reads two flag bits: the second argument is false only when bit 0x10
        // is set and bit 0x1 is clear, so changed 16 gives false while 0 or 17 give true.
        if (composer.shouldUpdate(changed & 1, (changed & 0x11) != 16)) {
            HostContext context = (HostContext) composer.consume(CompositionLocals.localContext);
            Object objRememberedValue = composer.rememberedValue();
            EmptyValue emptyValue = ComposerEmptyHolder.EMPTY;
            // The EMPTY sentinel marks a slot with nothing stored yet, so the coroutine scope is
            // created on the first composition and reused on later ones.
            if (objRememberedValue == emptyValue) {
                objRememberedValue = EffectsKt.rememberCoroutineScope(composer);
                composer.updateRememberedValue(objRememberedValue);
            }
            Scope coroutineScope = (Scope) objRememberedValue;
            ComposePlatform composePlatform = CollectionUtils.rememberPlatform(composer);
            ThemeColors themeColors = (ThemeColors) composer.consume(ThemeLocals.colors);
            PromptStatus promptStatus = PromptStatus.SENDING;
            PromptStatus promptStatus2 = this.status;
            ChatMessage chatMessage = this.message;
            // SENDING maps to SENT. Otherwise the state is DELIVERED if the status is ACCEPTED, if
            // a message key resolves, or if a server row id exists. When none of these holds it is
            // null, for example with any other status, no key and no row id.
            DeliveryState deliveryState = promptStatus2 == promptStatus ? DeliveryState.SENT
                    : promptStatus2 != PromptStatus.ACCEPTED && ChatUiUtils.resolveMessageKey(chatMessage) == null && chatMessage.getServerRowId() == null ? null : DeliveryState.DELIVERED;
            String textContent = chatMessage.getContent();
            List<Attachment> attachments = chatMessage.getAttachments();

            // The cleaned text is recomputed only when the content or the attachment list changes,
            // or on the first composition.
            boolean changedKey1 = composer.changed(textContent) | composer.changed(attachments);
            Object objRememberedValue2 = composer.rememberedValue();
            if (changedKey1 || objRememberedValue2 == emptyValue) {
                Collection<Attachment> attachments2 = chatMessage.getAttachments();
                String content;
                // Image lines are stripped only when the message has at least one attachment and
                // its content contains the marker; a message without attachments keeps its content
                // unchanged.
                if (attachments2 != null && !attachments2.isEmpty()) {
                    content = chatMessage.getContent();
                    // getClass throws NullPointerException if the content is null, before any
                    // string work starts.
                    content.getClass();
                    if (StringUtils.contains(content, "@image:", false)) {
                        Iterable iterableLines = (Iterable) StringUtils.lines(content);
                        ArrayList arrayList = new ArrayList<>();
                        for (Object line : iterableLines) {
                            // The trimmed copy is used only for the test below; lines that are
                            // kept are added in their original, untrimmed form.
                            String strTrimmed = StringUtils.trim((String) line).toString();
                            // Drops lines that only reference an attached image path.
                            if (StringExtensions.startsWith(strTrimmed, "@image:", false)
                                    && StringExtensions.startsWith(StringUtils.trim(StringUtils.removePrefix("@image:", strTrimmed)).toString(), "/", false)) {
                                continue;
                            }
                            // A line such as '@image: caption', whose remainder after the marker
                            // does not start with '/', is kept.
                            arrayList.add(line);
                        }
                        // Kept lines are rejoined with newlines and the result is trimmed, so
                        // 'look\n@image: /tmp/a.png' becomes 'look'.
                        content = StringUtils.trim(CollectionJoiner.joinToString(arrayList, "\n", null, null, null, 62)).toString();
                    }
                } else {
                    content = chatMessage.getContent();
                }
                // The prepared display text is stored as the slot value and read back as a String
                // just below.
                objRememberedValue2 = DisplayText.prepare(content);
                composer.updateRememberedValue(objRememberedValue2);
            }
            String str = (String) objRememberedValue2;

            boolean changedKey3 = composer.changed(str);
            String signature = this.signature;
            boolean changedKey4 = changedKey3 | composer.changed(signature);
            boolean showSignature = this.showSignature;
            // The inline node depends on the display text, the signature, the showSignature flag
            // and the theme colors, so a change to any of them rebuilds it.
            boolean changedKey6 = changedKey4 | composer.changed(showSignature) | composer.changed(themeColors);
            Object objRememberedValue3 = composer.rememberedValue();
            if (changedKey6 || objRememberedValue3 == emptyValue) {
                // A blank signature skips parsing, and the plain text is wrapped in a single
                // InlineNode.
                objRememberedValue3 = !StringUtils.isBlank(signature) ? SnapshotParser.parse(str, signature, showSignature, themeColors) : new InlineNode(str);
                composer.updateRememberedValue(objRememberedValue3);
            }
            InlineNode inlineNode = (InlineNode) objRememberedValue3;

            ModifierCompanion modifierCompanion = ModifierCompanion.INSTANCE;
            // The outer box fills the full width, with padding values 8 and 2 around the bubble.
            SizedModifier alignedModifier = PaddingModifiers.padding(ModifierBuilder.fillMaxWidth(modifierCompanion, 1.0F), 8.0F, 2.0F);
            MeasurePolicy outerMeasurePolicy = BoxLayout.boxMeasurePolicy(AppHelper.TOP_START, false);
            int iHashCode = Long.hashCode(composer.compoundKeyHash);
            CompositionLocalMap composerMapCurrentCompositionLocalMap = composer.currentCompositionLocalMap();
            SizedModifier rememberComposedModifier = LayoutPolicy.materialize(composer, alignedModifier);
            ComposeRuntimeCompanion.INSTANCE.getClass();
            // Opens the outer layout node. A new node is created while inserting, otherwise the
            // existing one is reused, and the setters then apply the measure policy, locals, key
            // hash and modifier.
            composer.startReusableNode();
            boolean inserting = composer.inserting;
            NodeFactory nodeFactory = ComposeNodeConstants.NODE_FACTORY;
            if (inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = AppHelper.SET_MEASURE_POLICY;
            NodeUpdater.set(setMeasurePolicy, composer, outerMeasurePolicy);
            NodeSetter setCompositionLocalMap = AppHelper.SET_COMPOSITION_LOCAL_MAP;
            NodeUpdater.set(setCompositionLocalMap, composer, composerMapCurrentCompositionLocalMap);
            Integer integerValueOf = iHashCode;
            NodeSetter setCompositeKeyHash = AppHelper.SET_COMPOSITE_KEY_HASH;
            NodeUpdater.set(setCompositeKeyHash, composer, integerValueOf);
            NodeUpdater.syncNode(composer);
            NodeSetter setModifier = AppHelper.SET_MODIFIER;
            NodeUpdater.set(setModifier, composer, rememberComposedModifier);

            CompositionLocalKey paletteLocal = ColorPaletteLocal.current;
            // The bubble is filled with the palette's primary color, and the text color below is
            // derived from that color's luminance.
            long bubbleColor = ((ColorPalette) composer.consume(paletteLocal)).primary;
            // Picks a text color that stays readable on the bubble color.
            long textColor;
            // A light bubble (luminance above 0.5) uses onPrimary only if onPrimary is dark, and
            // black otherwise. A darker bubble uses onPrimary only if it is light, and white
            // otherwise. For example, a primary of 0.8 with an onPrimary of 0.9 gives black. A
            // luminance of exactly 0.5 takes the dark branch.
            if (LayoutPolicy.luminance(bubbleColor) > 0.5F) {
                // Each branch opens its own replace group with a distinct key and closes it with
                // endGroup(false), which keeps the branches as separate groups across
                // recompositions.
                composer.startReplaceGroup(1988831252);
                if (LayoutPolicy.luminance(((ColorPalette) composer.consume(paletteLocal)).onPrimary) < 0.5F) {
                    composer.startReplaceGroup(1988907388);
                    textColor = ((ColorPalette) composer.consume(paletteLocal)).onPrimary;
                    composer.endGroup(false);
                } else {
                    composer.startReplaceGroup(1988995025);
                    composer.endGroup(false);
                    textColor = ColorTokens.BLACK;
                }
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(1989086165);
                if (LayoutPolicy.luminance(((ColorPalette) composer.consume(paletteLocal)).onPrimary) > 0.5F) {
                    composer.startReplaceGroup(1989162332);
                    textColor = ((ColorPalette) composer.consume(paletteLocal)).onPrimary;
                    composer.endGroup(false);
                } else {
                    composer.startReplaceGroup(1989249938);
                    composer.endGroup(false);
                    textColor = ColorTokens.WHITE;
                }
                composer.endGroup(false);
            }

            // The inner box is a second layout node nested in the outer one, and it carries no
            // extra modifier.
            MeasurePolicy innerMeasurePolicy = BoxLayout.boxMeasurePolicy(AppHelper.INNER_ALIGNMENT, false);
            int iHashCode2 = Long.hashCode(composer.compoundKeyHash);
            CompositionLocalMap compositionLocalMap2 = composer.currentCompositionLocalMap();
            SizedModifier rememberComposedModifier2 = LayoutPolicy.materialize(composer, modifierCompanion);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setMeasurePolicy, composer, innerMeasurePolicy);
            NodeUpdater.set(setCompositionLocalMap, composer, compositionLocalMap2);
            RecomposeHelper.setCompositeKeyHash(iHashCode2, composer, setCompositeKeyHash, composer);
            NodeUpdater.set(setModifier, composer, rememberComposedModifier2);
            // The surface is sized by fraction, clipped to a rounded shape whose one corner is 4
            // instead of 16, bordered in the bubble color and tagged 'chat_bubble_user'. Its
            // content lambda receives every value computed above along with the callbacks.
            SurfaceContainer.surface(ColorMatrix.testTag(BorderModifiers.border(LayoutPolicy.clip(ModifierBuilder.fraction(modifierCompanion, fraction, 1), DimensionFactory.roundedShape(16.0F, 16.0F, 4.0F, 16.0F)), bubbleColor, RectangleShape.INSTANCE), "chat_bubble_user"),
                    null, ArgbColor.DEFAULT, 0L, 0.0F, 0.0F, null,
                    ComposableLambdaFactory.composableLambda(-1277007468, new UserBubbleContent(str, chatMessage, textColor, this.onCopy, this.onRetry, this.senderId, this.timestamp, this.isSelected, this.onLongPress, inlineNode, coroutineScope, context, composePlatform, deliveryState, this.isEditing, this.isLast), composer), composer,
                    12607872, 106);
            // Closes the inner node; the next call closes the outer node opened before it.
            composer.endGroup(true);
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}

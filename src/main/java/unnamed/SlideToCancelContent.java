/*
 * Runs as a composable lambda body with a size scope, the composer and a changed bitmask. It first
 * decides whether it may skip, then derives the available width in pixels from the scope's
 * constraints. It then emits one of two branches, each in its own replaceable group. Click and
 * drag handlers are remembered in the composer and rebuilt only when their inputs change.
 */
package unnamed;

import java.util.Locale;

import online.turkservis.aiturk.mobil.R;

/**
 * Content of the active recording bubble: a tappable CANCEL label when
 * [showCancelButton] is set, otherwise the "slide to cancel" hint that moves
 * with the drag offset.
 */
public final class SlideToCancelContent implements CoroutineFunction3 {
    public final DensityConverter density;
    public final boolean showCancelButton;
    public final ComposeTheme colors;
    public final ClickAction onCancel;
    public final InteractionSource interactionSource;
    public final float offsetX;
    public final StateHolder dragState;

    public SlideToCancelContent(DensityConverter density, boolean showCancelButton, ComposeTheme colors, ClickAction onCancel, InteractionSource interactionSource, float offsetX, DragState dragState) {
        this.density = density;
        this.showCancelButton = showCancelButton;
        this.colors = colors;
        this.onCancel = onCancel;
        this.interactionSource = interactionSource;
        this.offsetX = offsetX;
        this.dragState = dragState;
    }

    @Override // unnamed.CoroutineFunction3
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        SizeScope sizeScope = (SizeScope) scopeArg;
        Composer composer = (Composer) composerArg;
        int intValue = (Integer) changedArg;
        sizeScope.getClass();
        // If the caller gave no stability bits for the scope in bits 1–2, the composer is asked
        // whether the scope changed. It then records 4 for changed or 2 for unchanged.
        if ((intValue & 6) == 0) {
            intValue |= composer.changed(sizeScope) ? 4 : 2;
        }
        // When bits 0x13 equal 18, the inputs count as unchanged, and the composer may skip to the
        // group end without emitting anything.
        if (!composer.shouldExecute(intValue & 1, (intValue & 19) != 18)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        DensityConverter density = sizeScope.density;
        long packedSize = sizeScope.packedSize;
        // An unbounded constraint yields infinite dp. For example, a 300 px bound at density 2
        // gives 150 dp, which dpToPx with the same density turns back into 300 px for the drag
        // state.
        float pxIntToDp = PackedSizes.hasBound(packedSize) ? density.pxIntToDp(PackedSizes.boundPx(packedSize)) : Float.POSITIVE_INFINITY;
        float dpToPx = this.density.dpToPx(pxIntToDp);
        EmptyValue emptyValue = EmptyMarker.EMPTY;
        if (this.showCancelButton) {
            composer.startReplaceableGroup(-760111444);
            // Upper-casing uses Locale.ROOT, so the label's casing does not depend on the device
            // locale.
            String upperCase = StringResolver.resolve(R.string.chat_voice_cancel, composer).toUpperCase(Locale.ROOT);
            upperCase.getClass();
            TextStyle labelStyle = ((Typography) composer.consume(TypographyKey.KEY)).labelStyle;
            FontWeights fontWeight = FontWeights.NORMAL;
            long textColor = this.colors.textColor;
            IndicationSpec defaultIndication = DefaultIndications.DEFAULT;
            RippleState rippleState = new RippleState(0);
            // The click action is recreated only when the interaction source's identity or
            // onCancel changes, or on first composition, when the slot still holds the empty
            // marker.
            boolean cancelChanged = composer.changedIdentity(this.interactionSource) | composer.changed(this.onCancel);
            Object cancelAction = composer.rememberedValue();
            if (cancelChanged || cancelAction == emptyValue) {
                cancelAction = new CancelAction(1, this.interactionSource, this.onCancel);
                composer.updateRememberedValue(cancelAction);
            }
            TextComposable.Text(upperCase, TagModifiers.tag(AlignmentCompanion.clickable(ClickableDefaults.DEFAULT, false, null, rippleState, (ClickAction) cancelAction, 11), "voice_note_cancel_button"), textColor, 0L, null, fontWeight, null, 0L, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 1572864, 0, 131000);
            composer.endGroup(false);
        } else {
            composer.startReplaceableGroup(-759099945);
            SizedModifier fillModifier = ModifierFactory.fillMaxSize();
            // A change to the pixel bound, offset, drag state or density rebuilds the remembered
            // DragOffsetState that feeds pointerInput.
            boolean changed = composer.changed(dpToPx) | composer.changed(this.offsetX) | composer.changed(this.dragState) | composer.changed(this.density);
            Object rememberedValue = composer.rememberedValue();
            if (changed || rememberedValue == emptyValue) {
                rememberedValue = new DragOffsetState(dpToPx, this.offsetX, this.density, this.dragState);
                composer.updateRememberedValue(rememberedValue);
            }
            // The hint's box is shifted by offsetX, so it follows the drag.
            SizedModifier offset = ModifierOffsets.offset(CoroutineBuilders.pointerInput(fillModifier, (ComposeValue) rememberedValue), this.offsetX);
            AlignmentKey alignmentKey = AppHelper.CENTER_VERTICAL_ALIGNMENT;
            AnimatedState rememberBox = BoxFactory.rememberBox(AlignmentCompanion.TOP_START, alignmentKey, composer, 54);
            int hashCode = Long.hashCode(composer.compositeKeyHash);
            CompositionLocalMap currentCompositionLocalScope = composer.currentCompositionLocalScope();
            SizedModifier materialize = LayoutPolicy.materialize(composer, offset);
            ComposeRuntimeCompanion.INSTANCE.getClass();
            // The box node is created when inserting and reused otherwise. Its measure policy,
            // composition locals and key hash are written in that order, then committed, and its
            // modifier is set after that.
            composer.startDefaults();
            if (composer.inserting) {
                composer.createNode(LayoutNodeFactory.CONSTRUCTOR);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(AppHelper.SET_MEASURE_POLICY, composer, rememberBox);
            NodeUpdater.set(AppHelper.SET_COMPOSITION_LOCAL_MAP, composer, currentCompositionLocalScope);
            Integer keyHash = hashCode;
            NodeUpdater.set(AppHelper.SET_COMPOSITE_KEY_HASH, composer, keyHash);
            NodeUpdater.commit(composer);
            NodeUpdater.set(AppHelper.SET_MODIFIER, composer, materialize);
            NodeUpdater.setValue(this.colors.contentColor, composer, 0);
            StringResolver.Spacer(composer, SizeModifiers.width(ModifierCompanion.INSTANCE, 6.0f));
            composer.startReplaceableGroup(96238034);
            // Builds two-part text: the prefix and a space in the content colour, then the action
            // words in the text colour. Each pushStyle is popped in finally, so a failing string
            // lookup still leaves the builder balanced.
            SpanBuilder spanBuilder = new SpanBuilder();
            int pushStyle = spanBuilder.pushStyle(new SpanStyle(this.colors.contentColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65534));
            try {
                spanBuilder.append(StringResolver.resolve(R.string.chat_voice_slide_to_cancel_prefix, composer));
                spanBuilder.append(" ");
            } finally {
                spanBuilder.pop(pushStyle);
            }
            int actionStyle = spanBuilder.pushStyle(new SpanStyle(this.colors.textColor, 0L, FontWeights.NORMAL, null, null, null, null, 0L, null, null, null, 0L, null, null, 65530));
            try {
                spanBuilder.append(StringResolver.resolve(R.string.chat_voice_slide_to_cancel_action, composer));
            } finally {
                spanBuilder.pop(actionStyle);
            }
            StyledText styledText = spanBuilder.build();
            composer.endGroup(false);
            TextComposable.Text(styledText, null, 0L, 0L, null, null, 0L, 0L, 0, false, 1, 0, null, null, ((Typography) composer.consume(TypographyKey.KEY)).bodySmall, composer, 0, 24576, 245758);
            // Closes the box node, then the replaceable group opened for this branch.
            composer.endGroup(true);
            composer.endGroup(false);
        }
        return Unit.INSTANCE;
    }
}

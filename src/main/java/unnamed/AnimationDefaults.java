/*
 * Builds animation settings: shared spring specs created once in the static block, and factories
 * that put fade, slide, size-change or scale parameters into a TransitionParts wrapped as an
 * EnterTransitionSpec or ExitTransitionSpec. Most factories come in enter/exit pairs that differ
 * only in the wrapper and in the IndexedLambda or OffsetLambda argument. Where a mask is taken,
 * bit 1 swaps in a default spring from BorderModifiers.springOf and, where checked, bit 2 a
 * default alignment or initial value. trackValueChange keeps two slots in the Composer across
 * passes to notice when a TrackedState settles or its target moves, and then runs a ClickAction.
 */
package unnamed;

import java.util.Map;

public abstract class AnimationDefaults {

    public static final ConverterPair springSpec;

    public static final SpringSpecConfig fadeInSpec;

    public static final SpringSpecConfig fadeOutSpec;

    public static final SpringSpecConfig pressedSpec;

    public static final SpringSpecConfig hoveredSpec;

    static {
        IndexedLambda convertTo = IndexedLambda.convertTo;
        IndexedLambda convertFrom = IndexedLambda.convertFrom;
        springSpec = new ConverterPair(convertTo, convertFrom);
        // fadeInSpec and fadeOutSpec come from identical arguments, the same ones the mask-default
        // branches of the fade and scale factories pass, though each of those calls builds a new
        // object.
        fadeInSpec = BorderModifiers.springOf(0.0F, 400.0F, null, 5);
        fadeOutSpec = BorderModifiers.springOf(0.0F, 400.0F, null, 5);
        // Reading the threshold table makes sure it is initialised first.
        Map thresholds = Thresholds.map;
        // pressedSpec and hoveredSpec share one packed literal, wrapped as PackedOffset and
        // PackedSize; createDefaultOffsetAnimation and createDefaultOffsetMutable repeat the
        // pressedSpec call, and createDefaultMutable and the float and spring factories repeat the
        // hoveredSpec call, building fresh specs instead of reusing these fields.
        pressedSpec = BorderModifiers.springOf(0.0F, 400.0F, new PackedOffset(4294967297L), 1);
        hoveredSpec = BorderModifiers.springOf(0.0F, 400.0F, new PackedSize(4294967297L), 1);
    }

    // Calls the callback when the state rests at its target with nothing pending,
    // and when the target moves while nothing is or was pending.
    public static final void trackValueChange(TrackedState state, ClickAction clickAction, Composer composer, int i) {
        // Both branches reach endGroup below, so start and end stay balanced whether the body runs
        // or is skipped.
        composer.startGroup(-1186853286);
        int changed;
        // Bits 6 of i carry the caller's knowledge about state and bits 48 about clickAction; when
        // a pair is 0 the composer is asked instead, giving 4 or 32 for changed and 2 or 16 for
        // unchanged.
        if ((i & 6) == 0) {
            changed = (composer.hasChanged(state) ? 4 : 2) | i;
        } else {
            changed = i;
        }
        if ((i & 48) == 0) {
            changed |= composer.hasInstanceChanged(clickAction) ? 32 : 16;
        }
        // (changed & 19) == 18 holds only when both unchanged codes 2 and 16 are set and bit 1 is
        // clear, the one case where false is passed as the second argument.
        if (composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
            ObservableValue pendingValue = state.pending;
            ObservableValue target = state.target;
            boolean isPending = pendingValue.getValue() != null;
            if (Equality.areEqual(state.source.currentValue(), target.getValue()) && !isPending) {
                clickAction.perform();
            }
            Object stored = composer.storedValue();
            EmptyMarker empty = Sentinels.empty;
            // On the first pass the slot holds the empty sentinel, so a one-element array seeded
            // with the current pending flag is stored; afterwards the array is updated in place at
            // the end of the pass rather than stored again.
            if (stored == empty) {
                stored = new boolean[]{isPending};
                composer.storeValue(stored);
            }
            boolean[] wasPending = (boolean[]) stored;
            // This second slot is read after the first and cast to Object[] while the first is
            // cast to boolean[], so the two reads must keep this order.
            Object storedTarget = composer.storedValue();
            if (storedTarget == empty) {
                storedTarget = new Object[1];
                composer.storeValue(storedTarget);
            }
            Object[] lastTarget = (Object[]) storedTarget;
            // The stored target starts as null, so on the first pass a non-null target counts as
            // moved; if the source already equals it and nothing is pending, perform runs here and
            // above, twice in one pass.
            if (!Equality.areEqual(lastTarget[0], target.getValue())) {
                if (!isPending && !wasPending[0]) {
                    clickAction.perform();
                }
                lastTarget[0] = target.getValue();
            }
            // Written after the target check, so that check always compares against the previous
            // pass's flag.
            wasPending[0] = isPending;
        } else {
            composer.skipGroup();
        }
        RestartScope scope = composer.endGroup();
        if (scope != null) {
            scope.onRestart = new TrackValueChangeRestart(state, clickAction, i);
        }
    }

    public static final EnterTransitionSpec createAnimationSpec(FiniteSpec spec, AlignmentValue alignment, ValueMapper mapper) {
        // Only the size-change slot of TransitionParts is filled; createMutableAnimationSpec
        // builds the identical parts wrapped for exit.
        return new EnterTransitionSpec(new TransitionParts(null, null, new SizeChangeParams(alignment, mapper, spec, true), null, null, 123));
    }

    public static ExitTransitionSpec createAnimatableMutable(FiniteSpec spec, int mask) {
        // With bit 1 set the spec argument is ignored, so a caller may pass null for it; the
        // FadeParams float is fixed at 0.0F.
        FiniteSpec resolved = (mask & 1) != 0 ? BorderModifiers.springOf(0.0F, 400.0F, null, 5) : spec;
        return new ExitTransitionSpec(new TransitionParts(new FadeParams(0.0F, resolved), null, null, null, null, 126));
    }

    public static EnterTransitionSpec createAnimatableState(FiniteSpec spec, int mask) {
        FiniteSpec resolved = (mask & 1) != 0 ? BorderModifiers.springOf(0.0F, 400.0F, null, 5) : spec;
        return new EnterTransitionSpec(new TransitionParts(new FadeParams(0.0F, resolved), null, null, null, null, 126));
    }

    public static final ExitTransitionSpec createAnimatedOffsetMutable(FiniteSpec spec, ValueMapper mapper) {
        OffsetLambda offset = new OffsetLambda(1, mapper);
        return new ExitTransitionSpec(new TransitionParts(null, new SlideParams(spec, offset), null, null, null, 125));
    }

    public static final EnterTransitionSpec createAnimatedOffset(FiniteSpec spec, ValueMapper mapper) {
        OffsetLambda offset = new OffsetLambda(0, mapper);
        return new EnterTransitionSpec(new TransitionParts(null, new SlideParams(spec, offset), null, null, null, 125));
    }

    public static final ExitTransitionSpec createMutableAnimationSpec(FiniteSpec spec, AlignmentValue alignment, ValueMapper mapper) {
        return new ExitTransitionSpec(new TransitionParts(null, null, new SizeChangeParams(alignment, mapper, spec, true), null, null, 123));
    }

    public static ExitTransitionSpec createDefaultMutable() {
        Map thresholds = Thresholds.map;
        return createMutableAnimationSpec(BorderModifiers.springOf(0.0F, 400.0F, new PackedSize(4294967297L), 1), AppHelper.BOTTOM_END, IndexedLambda.defaultTarget);
    }

    public static EnterTransitionSpec createDefaultOffsetAnimation(ValueMapper mapper) {
        Map thresholds = Thresholds.map;
        return createAnimatedOffset(BorderModifiers.springOf(0.0F, 400.0F, new PackedOffset(4294967297L), 1), mapper);
    }

    public static ExitTransitionSpec createDefaultOffsetMutable(ValueMapper mapper) {
        Map thresholds = Thresholds.map;
        return createAnimatedOffsetMutable(BorderModifiers.springOf(0.0F, 400.0F, new PackedOffset(4294967297L), 1), mapper);
    }

    public static EnterTransitionSpec createFloatAnimation(SpringSpecConfig spec, HorizontalAlignment alignment, int mask) {
        HorizontalAlignment end = AppHelper.END_ALIGNMENT;
        if ((mask & 1) != 0) {
            Map thresholds = Thresholds.map;
            spec = BorderModifiers.springOf(0.0F, 400.0F, new PackedSize(4294967297L), 1);
        }
        if ((mask & 2) != 0) {
            alignment = end;
        }
        // Example: mask 2 replaces alignment with END_ALIGNMENT, which maps to CENTER_END;
        // START_ALIGNMENT maps to CENTER_START and any other alignment to CENTER.
        return createAnimationSpec(spec, Equality.areEqual(alignment, AppHelper.START_ALIGNMENT) ? AppHelper.CENTER_START : Equality.areEqual(alignment, end) ? AppHelper.CENTER_END : AppHelper.CENTER, new IndexedLambda(1, 19));
    }

    public static ExitTransitionSpec createFloatMutable(SpringSpecConfig spec, HorizontalAlignment alignment, int mask) {
        HorizontalAlignment end = AppHelper.END_ALIGNMENT;
        if ((mask & 1) != 0) {
            Map thresholds = Thresholds.map;
            spec = BorderModifiers.springOf(0.0F, 400.0F, new PackedSize(4294967297L), 1);
        }
        if ((mask & 2) != 0) {
            alignment = end;
        }
        return createMutableAnimationSpec(spec, Equality.areEqual(alignment, AppHelper.START_ALIGNMENT) ? AppHelper.CENTER_START : Equality.areEqual(alignment, end) ? AppHelper.CENTER_END : AppHelper.CENTER, new IndexedLambda(1, 21));
    }

    public static EnterTransitionSpec createOffsetState(ScaleSpec scaleSpec, float f, int mask) {
        FiniteSpec spec = (mask & 1) != 0 ? BorderModifiers.springOf(0.0F, 400.0F, null, 5) : scaleSpec;
        // Bit 2 forces initial to 0.0F and bit 1 the default spring; the origin always comes from
        // OriginDefaults.defaultOrigin.
        float initial = (mask & 2) != 0 ? 0.0F : f;
        long origin = OriginDefaults.defaultOrigin;
        return new EnterTransitionSpec(new TransitionParts(null, null, null, new ScaleParams(initial, origin, spec), null, 119));
    }

    public static ExitTransitionSpec createOffsetMutable(ScaleSpec scaleSpec, float f, int mask) {
        FiniteSpec spec = (mask & 1) != 0 ? BorderModifiers.springOf(0.0F, 400.0F, null, 5) : scaleSpec;
        float initial = (mask & 2) != 0 ? 0.0F : f;
        long origin = OriginDefaults.defaultOrigin;
        return new ExitTransitionSpec(new TransitionParts(null, null, null, new ScaleParams(initial, origin, spec), null, 119));
    }

    public static EnterTransitionSpec createSpringAnimation(SpringSpecConfig spec, int mask) {
        if ((mask & 1) != 0) {
            Map thresholds = Thresholds.map;
            spec = BorderModifiers.springOf(0.0F, 400.0F, new PackedSize(4294967297L), 1);
        }
        VerticalAlignment bottom = AppHelper.BOTTOM_ALIGNMENT;
        // bottom is compared with itself, so by the reflexive equals contract the chain yields
        // TOP_CENTER only if BOTTOM_ALIGNMENT equals TOP_ALIGNMENT and otherwise BOTTOM_CENTER,
        // never CENTER.
        return createAnimationSpec(spec, bottom.equals(AppHelper.TOP_ALIGNMENT) ? AppHelper.TOP_CENTER : bottom.equals(bottom) ? AppHelper.BOTTOM_CENTER : AppHelper.CENTER, new IndexedLambda(1, 20));
    }

    public static ExitTransitionSpec createSpringMutable() {
        Map thresholds = Thresholds.map;
        SpringSpecConfig spec = BorderModifiers.springOf(0.0F, 400.0F, new PackedSize(4294967297L), 1);
        VerticalAlignment bottom = AppHelper.BOTTOM_ALIGNMENT;
        return createMutableAnimationSpec(spec, bottom.equals(AppHelper.TOP_ALIGNMENT) ? AppHelper.TOP_CENTER : bottom.equals(bottom) ? AppHelper.BOTTOM_CENTER : AppHelper.CENTER, new IndexedLambda(1, 22));
    }
}

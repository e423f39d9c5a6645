/*
 * Supplies shared icon sizing, tint and list-item shapes, plus two composable functions that
 * follow the UiComposer restart-group protocol. Each composable opens a restart group, either
 * skips to the group's end or emits its content, then closes the group. When a restart scope comes
 * back, it stores a lambda that captures the call's arguments, so the composer can run the same
 * call again. The check icon vector is built once and kept in a shared static field for later
 * calls.
 */
package unnamed;

import java.util.ArrayList;

public final class IconHelpers {
    public static final IconHelpers INSTANCE = new IconHelpers();
    /**
     * Sizes and tint are read from BorderModifiers and Tints once, when the class initializes, so
     * later reassignment of those fields is not seen here.
     */
    public static final float iconSize = BorderModifiers.iconSize;
    public static final float iconSizeLarge = BorderModifiers.iconSizeLarge;
    public static final TintSpec iconTint = Tints.defaultTint;

    /**
     * Picks the shape for item index out of count. A lone item keeps the base corner shape, the
     * first and last items get shapes derived from it, and every other index gets the shared
     * middle shape. For count 3, index 1 gives the middle shape. The cast runs even when count is
     * 1, so baseShape must return a CornerShape.
     */
    public static ItemShape shapeFor(int index, int count, UiComposer composer) {
        ItemShape shape = ShapeFactory.baseShape(BorderModifiers.cornerSize, composer);
        CornerShape cornerShape = (CornerShape) shape;
        if (count != 1) {
            if (index == 0) {
                shape = ShapeFactory.firstItemShape(cornerShape);
            } else if (index == count - 1) {
                shape = ShapeFactory.lastItemShape(cornerShape);
            } else {
                shape = ShapeConstants.middleItemShape;
            }
        }
        return shape;
    }

    public final void checkIcon(int i, UiComposer composer) {
        IconRef iconRef;
        composer.startRestartGroup(-1273041460);
        if (!composer.shouldExecute(i & 1, (i & 3) != 2)) {
            composer.skipToGroupEnd();
        } else {
            // Reuses an icon built by an earlier call, so only the first call pays for building
            // the path.
            IconRef cachedIcon = CollectionUtils.filledCheckIcon;
            if (cachedIcon != null) {
                iconRef = cachedIcon;
            } else {
                IconBuilder iconBuilder = new IconBuilder("Filled.Check", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 224);
                int fillType = VectorDefaults.defaultFillType;
                SolidBrush brush = new SolidBrush(ArgbColor.BLACK);
                ArrayList pathNodes = new ArrayList(32);
                pathNodes.add(new PathMoveTo(9.0f, 16.17f));
                pathNodes.add(new PathLineTo(4.83f, 12.0f));
                pathNodes.add(new PathRelativeLineTo(-1.42f, 1.41f));
                pathNodes.add(new PathLineTo(9.0f, 19.0f));
                pathNodes.add(new PathLineTo(21.0f, 7.0f));
                pathNodes.add(new PathRelativeLineTo(-1.41f, -1.41f));
                pathNodes.add(PathClose.INSTANCE);
                IconBuilder.addPath(iconBuilder, pathNodes, 0, brush);
                IconRef builtIcon = iconBuilder.build();
                // The icon is stored before drawing, so every later call and recomposition takes
                // the cached branch above.
                CollectionUtils.filledCheckIcon = builtIcon;
                iconRef = builtIcon;
            }
            IconView.draw(iconRef, null, SizeModifiers.size(ModifierCompanion.INSTANCE, iconSizeLarge), 0L, composer, 48, 8);
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            // Lets the composer rerun this function with the same i when the group is invalidated.
            restartScope.block = new IntRestartLambda(this, i, 25);
        }
    }

    public final void checkVisibility(int i, UiModifier modifier, UiComposer composer, boolean z) {
        composer.startRestartGroup(-657462570);
        int flags = i | (composer.changed(z) ? 4 : 2) | 432;
        UiModifier restartModifier;
        if (!composer.shouldExecute(flags & 1, (flags & 147) != 146)) {
            composer.skipToGroupEnd();
            restartModifier = modifier;
        } else {
            EmptyModifier defaultModifier = ModifierDefaults.DEFAULT;
            composer.startReplaceGroup(-1416314439);
            ExitSpec exitSpec = ExitSpec.DEFAULT;
            // Entry combines the effect-based transition with a scale that grows from 0 about the
            // origin packed from 0 and 1, driven by the fast spatial motion spec.
            EnterSpec enterSpec = EnterTransitions.createAnimatableState(ComposeHelpers.textStyleFor(MotionToken.DefaultEffects, composer), 2);
            long origin = PackedFloats.pack(0.0f, 1.0f);
            MotionSpec spatialSpec = ComposeHelpers.textStyleFor(MotionToken.FastSpatial, composer);
            VisibilityAnimator.animate(z, null, enterSpec.plus(new EnterSpec(new TransitionData(null, null, null, new ScaleSpec(0.0f, origin, spatialSpec), null, 119))), exitSpec, null, ComposableLambdaFactory.composableLambda(2059591811, new CheckContentLambda(6), composer), composer, (flags & 14) | 196608, 18);
            composer.endReplaceGroup(false);
            restartModifier = defaultModifier;
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            // The restart lambda captures z, the modifier chosen above and the original i, so a
            // rerun repeats the same call.
            restartScope.block = new BoolRestartLambda(this, z, restartModifier, i, 6);
        }
    }
}

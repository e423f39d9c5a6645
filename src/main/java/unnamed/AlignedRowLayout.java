/*
 * Places the slots of one row after they have been measured. The constructor captures each
 * measured placeable, two size figures, the configuration, the density scope and a bias. place
 * then receives the PlacementScope and works in a fixed order. It puts the main placeable at the
 * origin, the start and end slots at the two edges, and the middle, content, trailing and suffix
 * slots between them. The prefix goes below the row. The placeable in measureHolder is read only
 * when place runs, and its position blends two targets by bias.
 */
package unnamed;

public final class AlignedRowLayout implements ComposeValue {
    public final AlignedRowConfig config;
    public final int width;
    public final int totalWidth;
    public final Placeable startPlaceable;
    public final Placeable endPlaceable;
    public final Placeable middlePlaceable;
    public final Placeable suffixPlaceable;
    public final Placeable contentPlaceable;
    /**
     * Its value is read as a Placeable when place runs; a null value skips that slot.
     */
    public final ObjectRef measureHolder;
    public final Placeable trailingPlaceable;
    public final Placeable mainPlaceable;
    public final Placeable prefixPlaceable;
    public final RequestFactory scope;
    public final float bias;

    public AlignedRowLayout(AlignedRowConfig config, int width, int totalWidth, Placeable startPlaceable, Placeable endPlaceable, Placeable middlePlaceable, Placeable suffixPlaceable, Placeable contentPlaceable, ObjectRef measureHolder, Placeable trailingPlaceable, Placeable mainPlaceable, Placeable prefixPlaceable, RequestFactory scope, float bias) {
        this.config = config;
        this.width = width;
        this.totalWidth = totalWidth;
        this.startPlaceable = startPlaceable;
        this.endPlaceable = endPlaceable;
        this.middlePlaceable = middlePlaceable;
        this.suffixPlaceable = suffixPlaceable;
        this.contentPlaceable = contentPlaceable;
        this.measureHolder = measureHolder;
        this.trailingPlaceable = trailingPlaceable;
        this.mainPlaceable = mainPlaceable;
        this.prefixPlaceable = prefixPlaceable;
        this.scope = scope;
        this.bias = bias;
    }

    @Override
    public final Object place(Object obj) {
        PlacementScope scope = (PlacementScope) obj;
        Placeable placeable = (Placeable) this.measureHolder.value;
        RequestFactory contentScope = this.scope;
        float density = contentScope.density();
        LayoutDirection layoutDirection = contentScope.getLayoutDirection();
        AlignedRowConfig config = this.config;
        float fpx = contentScope.toPx(config.spacing);
        Arrangement position = config.arrangement;
        ColumnScope padding = config.padding;

        PlacementScope.placeAbsolute(scope, this.mainPlaceable, 0, 0);
        Placeable prefixPlaceable = this.prefixPlaceable;
        int prefixHeight = prefixPlaceable != null ? prefixPlaceable.height : 0;
        // The width field serves here as the full vertical extent. Taking off the prefix's height
        // gives the band the slots are centred in, and the prefix sits just below it at y =
        // contentHeight.
        int contentHeight = this.width - prefixHeight;
        
        int paddingTopPx = BorderModifiers.toIntPx(padding.topDp() * density);

        Placeable startPlaceable = this.startPlaceable;
        if (startPlaceable != null) {
            // Centres the slot in that band; e.g. contentHeight 56 and a 24-high start slot give y
            // = 16.
            int verticalPos = Math.round((contentHeight - startPlaceable.height) / 2.0f * 1.0f);
            PlacementScope.placeAt(scope, startPlaceable, 0, verticalPos);
        }

        int rowWidth = this.totalWidth;
        Placeable endPlaceable = this.endPlaceable;
        if (placeable != null) {
            // One end of the vertical blend, either centred or pinned to the top padding depending
            // on config.centered; the other end is half the placeable's height above the top edge.
            int centeredVertical = config.centered 
                ? Math.round((contentHeight - placeable.height) / 2.0f * 1.0f) 
                : paddingTopPx;
            
            int halfHeightOffset = -(placeable.height / 2);
            int verticalAlignBias = MathUtils.lerpInt(this.bias, centeredVertical, halfHeightOffset);

            float padStart = SizeModifiers.start(padding, layoutDirection) * density;
            float padEnd = SizeModifiers.end(padding, layoutDirection) * density;

            float startWidth;
            if (startPlaceable == null) {
                startWidth = padStart;
            } else {
                // Only padding beyond the spacing is added, never below zero. E.g. padStart 32,
                // spacing 8 and a 48-wide start slot give 72, while padStart 4 gives just 48.
                float extraStart = padStart - fpx;
                startWidth = startPlaceable.width + (extraStart < 0.0f ? 0.0f : extraStart);
            }

            float endWidth;
            if (endPlaceable == null) {
                endWidth = padEnd;
            } else {
                float extraEnd = padEnd - fpx;
                endWidth = endPlaceable.width + (extraEnd < 0.0f ? 0.0f : extraEnd);
            }

            // Left-hand offsets for the two candidate x positions: the start side in
            // left-to-right, the end side otherwise.
            float start = LayoutDirection.Ltr == layoutDirection ? padStart : padEnd;
            float end = LayoutDirection.Ltr == layoutDirection ? startWidth : endWidth;

            // A null arrangement fails this check. It is reported and placement stops here, after
            // the main and start slots are already placed.
            if (!(position instanceof Arrangement)) {
                Diagnostics.report(position, "Unknown position: ");
                return null;
            }
            // First candidate x: arranged within the row minus both side slot widths, then shifted
            // past the left-side slot.
            float arrangeWidth = position.strategy.arrange(placeable.width, rowWidth - BorderModifiers.toIntPx(startWidth + endWidth), layoutDirection) + end;
            HorizontalAlignment fixedPos = AlignmentResolver.resolve(position);
            int endWidthInt = placeable.width;
            int available = rowWidth - BorderModifiers.toIntPx(padStart + padEnd);
            // Second candidate x: aligned within the row minus the plain paddings, then offset by
            // the left-side padding.
            float startWidth2 = ((HorizontalStrategy) fixedPos).arrange(endWidthInt, available, layoutDirection) + start;
            
            int lerpedHorizontal = BorderModifiers.toIntPx(MathUtils.lerpFloat(arrangeWidth, startWidth2, this.bias));
            
            scope.place(placeable, lerpedHorizontal, verticalAlignBias, 0.0f);
        }

        Placeable middlePlaceable = this.middlePlaceable;
        if (middlePlaceable != null) {
            // Middle sits right after the start slot. Its y, like that of the content, trailing
            // and suffix slots, comes from measureSlot using the held placeable and the top
            // padding.
            int xOffset = startPlaceable != null ? startPlaceable.width : 0;
            int yOffset = AlignedRowConfig.measureSlot(0, config, contentHeight, paddingTopPx, placeable, middlePlaceable);
            PlacementScope.placeAt(scope, middlePlaceable, xOffset, yOffset);
        }

        int startMainWidth = startPlaceable != null ? startPlaceable.width : 0;
        int middleMainWidth = middlePlaceable != null ? middlePlaceable.width : 0;
        int contentX = startMainWidth + middleMainWidth;

        Placeable contentPlaceable = this.contentPlaceable;
        int yOffset = AlignedRowConfig.measureSlot(0, config, contentHeight, paddingTopPx, placeable, contentPlaceable);
        // Content is placed without a null check, so it must always be present.
        PlacementScope.placeAt(scope, contentPlaceable, contentX, yOffset);

        Placeable trailingPlaceable = this.trailingPlaceable;
        if (trailingPlaceable != null) {
            int yOffset2 = AlignedRowConfig.measureSlot(0, config, contentHeight, paddingTopPx, placeable, trailingPlaceable);
            // Trailing shares the content's x, so both start at the same left edge.
            PlacementScope.placeAt(scope, trailingPlaceable, contentX, yOffset2);
        }

        Placeable suffixPlaceable = this.suffixPlaceable;
        if (suffixPlaceable != null) {
            int endMainWidth = endPlaceable != null ? endPlaceable.width : 0;
            // Right-aligned against the end slot, or the row edge if there is none; e.g. row 360,
            // end 48 and suffix 30 give x = 282.
            int x = (rowWidth - endMainWidth) - suffixPlaceable.width;
            int yOffset2 = AlignedRowConfig.measureSlot(0, config, contentHeight, paddingTopPx, placeable, suffixPlaceable);
            PlacementScope.placeAt(scope, suffixPlaceable, x, yOffset2);
        }

        if (endPlaceable != null) {
            int x = rowWidth - endPlaceable.width;
            int y = Math.round((contentHeight - endPlaceable.height) / 2.0f * 1.0f);
            PlacementScope.placeAt(scope, endPlaceable, x, y);
        }

        if (prefixPlaceable != null) {
            PlacementScope.placeAt(scope, prefixPlaceable, 0, contentHeight);
        }

        return Unit.INSTANCE;
    }
}

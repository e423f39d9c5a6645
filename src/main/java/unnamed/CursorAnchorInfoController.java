/*
 * Reports the text field's caret, composing text and visible layout to the input method as a
 * CursorAnchorInfo. Each call to updateCursorAnchorInfo2 reads fields set beforehand by the caller
 * (value, offset mapping, layout, bounding boxes and the include flags), resets and refills one
 * reused builder, matrix and float array, and sends the result through the InputMethodManager held
 * in the outbox controller. Nothing is built unless the input method is active for the host view.
 * Parts needing newer platforms are added only on API 33 and up (editor bounds) or API 34 and up
 * (line bounds).
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.InputMethodManager;

public final class CursorAnchorInfoController {
    public final ScreenTransformSource view;
    public final OutboxController viewHolder;
    public final Object lock;
    /**
     * Cleared only after a successful send, so it stays true when the input method is inactive and
     * the method returns early.
     */
    public boolean dirty;
    public ComposeValue matrixProvider;
    public EditorState textFieldValue;
    public OffsetMap offsetMapping;
    public LayoutSnapshot textLayout;
    public Bounds _boundingBox;
    public Bounds _innerTextFieldBounds;
    /**
     * Chooses which sections the next update includes; each is read once per call.
     */
    public boolean includeInsertionMarker;
    public boolean includeCharacterBounds;
    public boolean includeEditorBounds;
    public boolean includeLineBounds;
    public boolean updateRequested;
    public final android.view.inputmethod.CursorAnchorInfo.Builder cursorAnchorBuilder;

    /**
     * Scratch storage reused across calls; filled by the matrix provider, then mapped to screen
     * space and copied into matrix.
     */
    public final float[] matrixValues;
    public final Matrix matrix;

    public CursorAnchorInfoController(ScreenTransformSource view, OutboxController controller) {
        this.view = view;
        this.viewHolder = controller;
        this.lock = new Object();
        this.matrixProvider = DispatchFunction.DEFAULT_MATRIX_PROVIDER;
        this.cursorAnchorBuilder = new android.view.inputmethod.CursorAnchorInfo.Builder();
        this.matrixValues = ComposeMatrix.newValues();
        this.matrix = new Matrix();
    }

    /**
     * Requires textFieldValue, offsetMapping, textLayout and _boundingBox to be set, since they
     * are read without null checks; _innerTextFieldBounds is read only on API 33 and up.
     */
    public final void updateCursorAnchorInfo2() {
        OutboxController holder = this.viewHolder;
        LazyValue inputMethodManagerValue = (LazyValue) holder.second;
        InputMethodManager inputMethodManager = (InputMethodManager) inputMethodManagerValue.getValue();
        View hostView = (View) holder.first;
        if (!inputMethodManager.isActive(hostView)) {
            return;
        }
        float[] matrixValues = this.matrixValues;
        // Local-to-screen mapping must follow the provider's transform so the builder gets one
        // matrix from layout coordinates to screen.
        this.matrixProvider.applyTo(new ComposeMatrix(matrixValues));
        this.view.localToScreen(matrixValues);
        Matrix matrix = this.matrix;
        UnlockComposables.setFrom(matrix, matrixValues);
        EditorState textFieldValue = this.textFieldValue;
        long selection = textFieldValue.selection;
        OffsetMap offsetMapping = this.offsetMapping;
        LayoutSnapshot textLayout = this.textLayout;
        ParagraphSet textLayoutResult = textLayout.paragraphs;
        Bounds boundingBox = this._boundingBox;
        float boundingBoxBottom = boundingBox.bottom;
        float boundingBoxTop = boundingBox.top;
        Bounds innerTextFieldBounds = this._innerTextFieldBounds;
        boolean includeInsertionMarker = this.includeInsertionMarker;
        boolean includeCharacterBounds = this.includeCharacterBounds;
        boolean includeEditorBounds = this.includeEditorBounds;
        boolean includeLineBounds = this.includeLineBounds;
        CursorAnchorInfo.Builder builder = this.cursorAnchorBuilder;
        // The builder is shared between calls, so reset drops the previous update's composing
        // text, character bounds and lines.
        builder.reset();
        builder.setMatrix(matrix);
        TextSpan composition = textFieldValue.composition;
        int selectionStart = TextSpan.start(selection);
        builder.setSelectionRange(selectionStart, TextSpan.end(selection));
        // Flags: 1 = has visible region, 2 = has invisible region, 4 = right-to-left.
        if (includeInsertionMarker && selectionStart >= 0) {
            int insertionIndex = offsetMapping.toTransformed(selectionStart);
            Bounds insertionLineBounds = textLayout.cursorRect(insertionIndex);
            // Clamps the caret x to between 0 and the upper 32 bits of the layout size, keeping a
            // caret past the last glyph on the layout's edge.
            float left = MathUtils.clampFloat(insertionLineBounds.left, 0.0F, (int) (textLayout.size >> 32));
            boolean topInBoundingBox = BoundsUtils.containsPoint(boundingBox, left, insertionLineBounds.top);
            boolean bottomInBoundingBox = BoundsUtils.containsPoint(boundingBox, left, insertionLineBounds.bottom);
            boolean isRtl = textLayout.directionAt(insertionIndex) == Direction.Rtl;
            int flags;
            // Both ends inside the box give 1, one inside gives 3, neither gives 2.
            if (!topInBoundingBox && !bottomInBoundingBox) {
                flags = 0;
            } else {
                flags = 1;
            }
            if (!topInBoundingBox || !bottomInBoundingBox) {
                flags |= 2;
            }
            if (isRtl) {
                flags |= 4;
            }
            float bottom = insertionLineBounds.bottom;
            // Bottom is passed as both the baseline and the bottom argument.
            builder.setInsertionMarkerLocation(left, insertionLineBounds.top, bottom, bottom, flags);
        }

        if (includeCharacterBounds) {
            int compositionEnd = -1;
            int compositionStart;
            if (composition != null) {
                compositionStart = TextSpan.start(composition.packedValue);
            } else {
                compositionStart = -1;
            }
            if (composition != null) {
                compositionEnd = TextSpan.end(composition.packedValue);
            }
            // Character bounds are sent only for a non-empty composition; no composition yields -1
            // for both ends and skips this block.
            if (compositionStart >= 0 && compositionStart < compositionEnd) {
                builder.setComposingText(compositionStart, textFieldValue.content.text.subSequence(compositionStart, compositionEnd));
                int transformedStart = offsetMapping.toTransformed(compositionStart);
                int transformedEnd = offsetMapping.toTransformed(compositionEnd);
                // Four floats (left, top, right, bottom) per character.
                float[] characterBounds = new float[(transformedEnd - transformedStart) * 4];
                // Boxes are filled in transformed offsets; the loop reports them under original
                // offsets. For composition 2..5 mapped to 4..7 the array holds 12 floats, and
                // original index 3 mapped to 5 reads offset 4.
                textLayoutResult.fillBoundingBoxes(characterBounds, SpanFactory.of(transformedStart, transformedEnd));
                for (int index = compositionStart; index < compositionEnd; index++) {
                    int transformedIndex = offsetMapping.toTransformed(index);
                    int offset = (transformedIndex - transformedStart) * 4;
                    float charLeft = characterBounds[offset];
                    float charTop = characterBounds[offset + 1];
                    float charRight = characterBounds[offset + 2];
                    float charBottom = characterBounds[offset + 3];
                    // The visible bit is 1 only when the character rectangle overlaps the bounding
                    // box on both axes.
                    int flags = (boundingBox.left < charRight ? 1 : 0) & (charLeft < boundingBox.right ? 1 : 0) & (boundingBoxTop < charBottom ? 1 : 0) & (charTop < boundingBoxBottom ? 1 : 0);
                    // Marked partly invisible when its top-left or bottom-right corner falls
                    // outside the box.
                    if (!BoundsUtils.containsPoint(boundingBox, charLeft, charTop) || !BoundsUtils.containsPoint(boundingBox, charRight, charBottom)) {
                        flags |= 2;
                    }
                    if (textLayout.directionAt(transformedIndex) == Direction.Rtl) {
                        flags |= 4;
                    }
                    builder.addCharacterBounds(index, charLeft, charTop, charRight, charBottom, flags);
                }
            }
        }

        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33 && includeEditorBounds) {
            // The inner text field bounds serve as both editor and handwriting bounds.
            builder.setEditorBoundsInfo(EditorBoundsCompat.newBuilder().setEditorBounds(RectConversions.toRectF(innerTextFieldBounds)).setHandwritingBounds(RectConversions.toRectF(innerTextFieldBounds)).build());
        }

        if (sdkInt >= 34 && includeLineBounds && !boundingBox.isEmpty()) {
            int lastLine = textLayoutResult.lineCount - 1;
            // An empty layout has zero lines; this keeps the clamp range at 0..0 instead of 0..-1.
            if (lastLine < 0) {
                lastLine = 0;
            }
            int line = MathUtils.clampInt(textLayoutResult.lineAtY(boundingBoxTop), 0, lastLine);
            int lastVisibleLine = MathUtils.clampInt(textLayoutResult.lineAtY(boundingBoxBottom), 0, lastLine);
            if (line <= lastVisibleLine) {
                while (true) {
                    CursorAnchorCompat.addLineBounds(builder, textLayout.lineLeft(line), textLayoutResult.lineTop(line), textLayout.lineRight(line), textLayoutResult.lineBottom(line));
                    if (line == lastVisibleLine) {
                        break;
                    }
                    line++;
                }
            }
        }

        CursorAnchorInfo info = builder.build();
        ((InputMethodManager) inputMethodManagerValue.getValue()).updateCursorAnchorInfo(hostView, info);
        this.dirty = false;
    }
}

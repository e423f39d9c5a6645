/*
 * Draw callback that takes a draw context and an x and y origin, paints up to three boxes around
 * that origin and draws a line between them. The leading box is optional, while the trailing and
 * end boxes are always painted and so must be non-null. All positions are offsets from the origin,
 * taken from the fields.
 */
package unnamed;

public final class TextDecorationDrawer implements CoroutineFunction3 {
    public final MathBox leadingIcon;
    public final float leadingIconPadding;
    public final float labelOffset;
    public final float labelHeight;
    public final MathBox trailingIcon;
    public final float trailingIconPadding;
    public final MathStyle2 brush;
    public final float spacing;
    public final float startOffset;
    public final float strokeWidth;
    public final MathBox endIcon;
    public final float endOffset;
    public final float bottomOffset;

    public TextDecorationDrawer(MathBox mathBox, float f, float f2, float f3, MathBox mathBox2, float f4, MathStyle2 mathStyle2, float f5, float f6, float f7, MathBox mathBox3, float f8, float f9) {
        this.leadingIcon = mathBox;
        this.leadingIconPadding = f;
        this.labelOffset = f2;
        this.labelHeight = f3;
        this.trailingIcon = mathBox2;
        this.trailingIconPadding = f4;
        this.brush = mathStyle2;
        this.spacing = f5;
        this.startOffset = f6;
        this.strokeWidth = f7;
        this.endIcon = mathBox3;
        this.endOffset = f8;
        this.bottomOffset = f9;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        DrawContext drawContext = (DrawContext) obj;
        Float x = (Float) obj2;
        float fFloatValue = x;
        float fFloatValue2 = (Float) obj3;
        MathBox mathBox = this.leadingIcon;
        float f = this.labelOffset;
        if (mathBox != null) {
            // The leading box is painted at x plus its padding, below the origin by labelOffset
            // plus labelHeight.
            mathBox.painter.invoke(drawContext, fFloatValue + this.leadingIconPadding, fFloatValue2 + f + this.labelHeight);
        }
        MathBox trailing = this.trailingIcon;
        CoroutineFunction3 trailingPainter = trailing.painter;
        float f2 = fFloatValue2 + f;
        // f3 is the shared baseline: the trailing box is drawn there, and both line ends use it as
        // their y.
        float f3 = this.trailingIconPadding + f2;
        trailingPainter.invoke(drawContext, x, f3);
        long color = this.brush.color;
        // both line ends are packed as two float bits into one long
        long start = (long) Float.floatToRawIntBits(trailing.width + fFloatValue - this.spacing * 0.02f) << 32
                | Float.floatToRawIntBits(f3) & 0xffffffffL;
        // The line ends at x plus startOffset and starts at x plus the trailing box width minus 2%
        // of spacing, so x = 10, width 40 and spacing 50 give a start of 49.
        long endX = Float.floatToRawIntBits(this.startOffset + fFloatValue);
        DrawContext.drawLine(drawContext, color, start, Float.floatToRawIntBits(f3) & 0xffffffffL | endX << 32, this.strokeWidth, 0, 496);
        CoroutineFunction3 endPainter = this.endIcon.painter;
        Float endPosition = fFloatValue + this.endOffset;
        // The end box is drawn at x plus endOffset, with f2 and bottomOffset passed to
        // DrawHelpers.drawAt.
        DrawHelpers.drawAt(f2, this.bottomOffset, endPainter, drawContext, endPosition);
        return UnitValue.INSTANCE;
    }
}

/*
 * Replacement span that draws an emoji glyph from a TypefaceEmojiRasterizer in place of its text,
 * scaled to the line's font height. getSize measures the host paint, stores a scale and a width,
 * and draws nothing. draw later uses that stored width for the background rectangle, so getSize
 * must run first. When other character styles cover the span, draw copies the paint into a reused
 * TextPaint and applies their draw state, so colours and backgrounds still show.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.TypefaceEmojiRasterizer;

public final class GlyphSpan extends ReplacementSpan {
    /**
     * Reused buffer, refilled on each getSize call.
     */
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    public final TypefaceEmojiRasterizer rasterizer;
    /**
     * Ratio of the text height to the glyph height, set by getSize.
     */
    public float scale = 1.0f;
    public TextPaint workPaint;
    /**
     * Scaled width in pixels, -1 until getSize runs. It is a short, so values past 32767 wrap.
     */
    public short width = -1;

    public GlyphSpan(TypefaceEmojiRasterizer glyphRasterizer) {
        Preconditions.checkNotNull(glyphRasterizer, "rasterizer cannot be null");
        this.rasterizer = glyphRasterizer;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int i, int i2, float f, int i3, int i4, int i5, Paint paint) {
        TextPaint textPaint;
        if (charSequence instanceof Spanned) {
            CharacterStyle[] styles = ((Spanned) charSequence).getSpans(i, i2, CharacterStyle.class);
            // The paint is copied only when some style other than this span is present. With no
            // styles, or only this span, the given paint is used if it is a TextPaint.
            if (styles.length != 0 && (styles.length != 1 || styles[0] != this)) {
                TextPaint cachedPaint = this.workPaint;
                if (cachedPaint == null) {
                    TextPaint newPaint = new TextPaint();
                    this.workPaint = newPaint;
                    textPaint = newPaint;
                } else {
                    textPaint = cachedPaint;
                }
                textPaint.set(paint);
                for (CharacterStyle characterStyle : styles) {
                    // Metric-affecting spans are skipped; only their draw-state changes, such as
                    // colour, would have been applied.
                    if (!(characterStyle instanceof MetricAffectingSpan)) {
                        characterStyle.updateDrawState(textPaint);
                    }
                }
            } else if (paint instanceof TextPaint) {
                textPaint = (TextPaint) paint;
            } else {
                textPaint = null;
            }
        } else if (paint instanceof TextPaint) {
            textPaint = (TextPaint) paint;
        } else {
            textPaint = null;
        }
        // A non-zero bgColor means a background was requested. It is filled across the stored
        // width from top to bottom, then the paint's colour and style are restored, because the
        // paint may be the caller's own.
        if (textPaint != null && textPaint.bgColor != 0) {
            float f2 = this.width + f;
            int color = textPaint.getColor();
            Paint.Style style = textPaint.getStyle();
            textPaint.setColor(textPaint.bgColor);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(f, i3, f2, i5, textPaint);
            textPaint.setStyle(style);
            textPaint.setColor(color);
        }
        // EmojiCompat.get() throws if EmojiCompat has not been initialized, so drawing requires
        // it.
        EmojiCompat.get().getClass();
        Paint drawPaint = textPaint;
        if (drawPaint == null) {
            drawPaint = paint;
        }
        TypefaceEmojiRasterizer glyphRasterizer = this.rasterizer;
        Typeface typeface = glyphRasterizer.getTypeface();
        // The typeface is swapped only for the glyph draw and put back afterwards. The glyph is
        // drawn with its baseline at i4.
        Typeface previousTypeface = drawPaint.getTypeface();
        drawPaint.setTypeface(typeface);
        glyphRasterizer.draw(canvas, f, i4, drawPaint);
        drawPaint.setTypeface(previousTypeface);
    }

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int i, int i2, Paint.FontMetricsInt fontMetricsInt) {
        Paint.FontMetricsInt metrics = this.fontMetrics;
        paint.getFontMetricsInt(metrics);
        // Example: ascent -28 and descent 7 give a height of 35. A glyph 70 high then gives a
        // scale of 0.5, and a glyph 64 wide gives a width of 32.
        float textHeight = Math.abs(metrics.descent - metrics.ascent) * 1.0f;
        this.scale = textHeight / this.rasterizer.getHeight();
        // the height is read once more; the value is not used
        this.rasterizer.getHeight();
        short s = (short) this.rasterizer.getWidth();
        float f = this.scale;
        this.width = (short) (s * f);
        // The reported metrics are the paint's own, so the span leaves the line's ascent, descent,
        // top and bottom as they are.
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = metrics.ascent;
            fontMetricsInt.descent = metrics.descent;
            fontMetricsInt.top = metrics.top;
            fontMetricsInt.bottom = metrics.bottom;
        }
        return this.width;
    }
}

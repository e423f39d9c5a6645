/*
 * Computes a uniform scale and offset in onBoundsChange from the wrapped drawable's intrinsic
 * size, and applies them as a canvas transform in draw. The wrapped drawable's bounds stay at its
 * own intrinsic size, so the transform alone positions it. Invalidation and scheduling requests
 * from the wrapped drawable return through this object's callback methods and are forwarded to its
 * own callback.
 */
package unnamed;

import coil3.decode.DecodeUtils;
import coil3.size.Scale;
import coil3.size.Size;
import kotlin.math.MathKt;

import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable and draws it at one uniform scale, centred in the bounds.
 * Alpha, tint, filter, state and level go to the wrapped drawable.
 */
public final class FittedDrawable extends Drawable implements Drawable.Callback, Animatable {
    public final Drawable drawable;
    public final Scale scaling;
    /**
     * Scale and offsets start as the identity and change only in onBoundsChange. A draw before any
     * bounds change therefore paints unscaled at the origin.
     */
    public float scale;
    public float offsetX;
    public float offsetY;

    public FittedDrawable(Drawable drawable, Scale scalingMode) {
        this.drawable = drawable;
        this.scaling = scalingMode;
        this.scale = 1.0f;
        // Registering as the callback routes the child's invalidations and scheduled frames
        // through invalidateDrawable and scheduleDrawable below.
        drawable.setCallback(this);
    }

    @Override
    public final void draw(Canvas canvas) {
        // The save count is restored whether or not the child's draw throws, so the translation
        // and scale do not carry over to later drawing on the canvas.
        int i = canvas.save();
        try {
            // Translation comes before scale, so the offsets are in bounds pixels and are not
            // multiplied by the scale.
            canvas.translate(this.offsetX, this.offsetY);
            canvas.scale(this.scale, this.scale);
            this.drawable.draw(canvas);
            canvas.restoreToCount(i);
        } catch (Throwable th) {
            canvas.restoreToCount(i);
            throw th;
        }
    }

    @Override
    public final int getAlpha() {
        return this.drawable.getAlpha();
    }

    @Override
    public final ColorFilter getColorFilter() {
        return this.drawable.getColorFilter();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public final int getOpacity() {
        return this.drawable.getOpacity();
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // Any invalidation of the child redraws this wrapper, which then applies its transform
        // again.
        invalidateSelf();
    }

    @Override
    public final boolean isFilterBitmap() {
        return this.drawable.isFilterBitmap();
    }

    @Override
    public final boolean isRunning() {
        // A child that is not Animatable always reports false.
        return (this.drawable instanceof Animatable) && ((Animatable) this.drawable).isRunning();
    }

    @Override
    public final boolean isStateful() {
        return this.drawable.isStateful();
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        int intrinsicWidth = this.drawable.getIntrinsicWidth();
        int intrinsicHeight = this.drawable.getIntrinsicHeight();
        // Without a positive intrinsic width and height, the child simply fills the bounds with no
        // transform.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            this.drawable.setBounds(rect);
            this.offsetX = 0.0f;
            this.offsetY = 0.0f;
            this.scale = 1.0f;
            return;
        }
        int width = rect.width();
        int height = rect.height();
        // Size.ORIGINAL is passed as the size limit. The multiplier depends on the intrinsic size,
        // the bounds size and the scaling mode.
        double dFit = DecodeUtils.computeSizeMultiplier(intrinsicWidth, intrinsicHeight, width, height, this.scaling, Size.ORIGINAL);
        // Half the leftover space on each axis centres the content. Example: intrinsic 100x50,
        // bounds 200x200 at left 10 and top 20, multiplier 2. The scaled content is 200x100,
        // insetX = 0 and insetY = round(100 / 2) = 50, giving offsets 10 and 70 and scale 2.
        // Content larger than the bounds yields a negative inset.
        int insetX = MathKt.roundToInt((width - (intrinsicWidth * dFit)) / 2.0d);
        int insetY = MathKt.roundToInt((height - (intrinsicHeight * dFit)) / 2.0d);
        this.drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        // The bounds origin and the inset are not put into the child's bounds. draw applies them
        // as a canvas translation.
        this.offsetX = rect.left + insetX;
        this.offsetY = rect.top + insetY;
        // The double multiplier is narrowed to float for the canvas scale.
        this.scale = (float) dFit;
    }

    @Override
    public final boolean onLevelChange(int i) {
        return this.drawable.setLevel(i);
    }

    @Override
    public final boolean onStateChange(int[] iArr) {
        return this.drawable.setState(iArr);
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long j) {
        scheduleSelf(runnable, j);
    }

    @Override
    public final void setAlpha(int i) {
        this.drawable.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.drawable.setColorFilter(colorFilter);
    }

    @Override
    public final void setFilterBitmap(boolean z) {
        this.drawable.setFilterBitmap(z);
    }

    @Override
    public final void setTint(int i) {
        this.drawable.setTint(i);
    }

    @Override
    public final void setTintBlendMode(BlendMode blendMode) {
        this.drawable.setTintBlendMode(blendMode);
    }

    @Override
    public final void setTintList(ColorStateList colorStateList) {
        this.drawable.setTintList(colorStateList);
    }

    @Override
    public final void setTintMode(PorterDuff.Mode mode) {
        this.drawable.setTintMode(mode);
    }

    @Override
    public final void start() {
        // start and stop do nothing when the child is not Animatable.
        if (this.drawable instanceof Animatable) {
            ((Animatable) this.drawable).start();
        }
    }

    @Override
    public final void stop() {
        if (this.drawable instanceof Animatable) {
            ((Animatable) this.drawable).stop();
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }
}

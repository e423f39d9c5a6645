/*
 * Gathers one-line static wrappers that forward to Android platform calls on RenderNode,
 * TextPaint, Window, ContentResolver and the gradient shaders, passing arguments straight through
 * and adding no checks. RenderNode, the Window contrast setters and the gradient constructors
 * taking long color arrays exist only from API level 29, so callers must check the device level
 * before using them.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Window;

import java.io.FileNotFoundException;

public abstract class PlatformApiHelper {
    /**
     * The alpha applies to the whole node when it is drawn, from 0 for transparent to 1 for
     * opaque.
     */
    public static void setAlpha(RenderNode renderNode, float f) {
        renderNode.setAlpha(f);
    }

    public static void setAmbientShadowColor(RenderNode renderNode, int i) {
        renderNode.setAmbientShadowColor(i);
    }

    public static void setElevation(RenderNode renderNode, float f) {
        renderNode.setElevation(f);
    }

    /**
     * The four ints are left, top, right and bottom in pixels, so the width is i3 - i and the
     * height is i4 - i2.
     */
    public static void setPosition(RenderNode renderNode, int i, int i2, int i3, int i4) {
        renderNode.setPosition(i, i2, i3, i4);
    }

    /**
     * Rotation angles are given in degrees.
     */
    public static void setRotationY(RenderNode renderNode, float f) {
        renderNode.setRotationY(f);
    }

    public static void setRotationZ(RenderNode renderNode, float f) {
        renderNode.setRotationZ(f);
    }

    public static void setScaleY(RenderNode renderNode, float f) {
        renderNode.setScaleY(f);
    }

    public static void setSpotShadowColor(RenderNode renderNode, int i) {
        renderNode.setSpotShadowColor(i);
    }

    /**
     * Translations are in pixels and shift the drawn node without changing the position set by
     * setPosition.
     */
    public static void setTranslationX(RenderNode renderNode, float f) {
        renderNode.setTranslationX(f);
    }

    public static void setTranslationY(RenderNode renderNode, float f) {
        renderNode.setTranslationY(f);
    }

    public static final int getNextTextRunCursor(TextPaint textPaint, CharSequence charSequence, int i,
                                                 int i2) {
        // The context spans 0 to i and the direction is fixed left-to-right. i2 is the offset, and
        // the final 0 is Paint.CURSOR_AFTER.
        return textPaint.getTextRunCursor(charSequence, 0, i, false, i2, 0);
    }

    public static final int getPreviousTextRunCursor(TextPaint textPaint, CharSequence charSequence,
                                                     int i, int i2) {
        // This is the same call with option 2, which is Paint.CURSOR_BEFORE.
        return textPaint.getTextRunCursor(charSequence, 0, i, false, i2, 2);
    }

    /**
     * With clipping off, the node's content may draw outside the bounds set by setPosition.
     */
    public static final void clearClipToBounds(RenderNode renderNode) {
        renderNode.setClipToBounds(false);
    }

    /**
     * Turns off the scrim the system may draw behind a transparent status bar, while the wrapper
     * below keeps it on for the navigation bar.
     */
    public static final void disableStatusBarContrastEnforced(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static final void enableNavigationBarContrastEnforced(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }

    public static final AssetFileDescriptor openTypedImageAssetFile(ContentResolver contentResolver,
                                                                    Uri uri, Bundle bundle) throws FileNotFoundException {
        // Asks the provider for the content as any image type; the null argument is the
        // cancellation signal, so the open cannot be cancelled, and a FileNotFoundException is
        // thrown when no such data can be opened.
        return contentResolver.openTypedAssetFile(uri, "image/*", bundle,
                null);
    }

    public static final LinearGradient createLinearGradient(float f, float f2, float f3, float f4,
                                                            long[] jArr, float[] fArr, Shader.TileMode tileMode) {
        // Colors are packed color longs; the positions array, when not null, must have one entry
        // per color, each from 0 to 1.
        return new LinearGradient(f, f2, f3, f4, jArr, fArr, tileMode);
    }

    public static final RadialGradient createRadialGradient(float f, float f2, float f3, long[] jArr,
                                                            float[] fArr, Shader.TileMode tileMode) {
        // f and f2 are the center and f3 is the radius, which must be greater than 0.
        return new RadialGradient(f, f2, f3, jArr, fArr, tileMode);
    }

    /**
     * A sweep gradient takes no tile mode; its colors go once around the center (f, f2).
     */
    public static final SweepGradient createSweepGradient(float f, float f2, long[] jArr, float[] fArr) {
        return new SweepGradient(f, f2, jArr, fArr);
    }
}

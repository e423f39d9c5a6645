/*
 * Maps progress between start and end to a point on either a straight segment or a quarter ellipse
 * joining (x0, y0) and (x1, y1). For the ellipse, the constructor builds a 101-entry table from
 * arc-length fraction to angle fraction, so equal progress steps cover roughly equal distance
 * along the curve. setPoint must run first: it stores the sine and cosine of the mapped angle,
 * which getDX and getDY then read to return a tangent scaled to lengthScale.
 */
package unnamed;

import java.util.Arrays;

public final class ArcInterpolator {

    public ArcInterpolator(int mode, float start, float end, float x0, float y0, float x1, float y1) {
        this.start = start;
        this.end = end;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;

        float dx = x1 - x0;
        float dy = y1 - y0;
        // Mode 1 always reverses; mode 4 reverses only when dy is positive, and mode 5 only when
        // dy is negative.
        boolean reverse = mode == 1 || (mode == 4 && dy > 0) || (mode == 5 && dy < 0);
        sign = reverse ? -1 : 1;
        invRange = 1 / (end - start);
        table = new float[nSteps + 1];

        boolean linear = mode == 3;
        // A dx or dy smaller than 0.001 in size forces the straight path, which keeps both ellipse
        // axes non-zero and the arc total positive for the division below.
        if (!linear && !(Math.abs(dx) < .001f) && !(Math.abs(dy) < .001f)) {
            linear = false;
        } else {
            linear = true;
        }

        if (linear) {
            length = (float) Math.hypot(dy, dx);
            lengthScale = length * invRange;
            originX = dx * invRange;
            originY = dy * invRange;
            this.dx = this.dy = Float.NaN;
        } else {
            this.dx = dx * sign;
            this.dy = dy * -sign;

            originX = reverse ? x1 : x0;
            originY = reverse ? y0 : y1;

            // Signed semi-axes: the curve x = a·sin θ, y = b·cos θ runs from (0, b) at 0 degrees
            // to (a, 0) at 90 degrees, and arcLengths[0] stays 0.
            final float a = x1 - x0;
            final float b = y0 - y1;
            float[] arcLengths = new float[91];
            float x = 0;
            float y = b;
            float total = 0;

            // Cumulative arc length of a quarter ellipse, sampled once per degree.
            for (int i = 1; i <= 90; i++) {
                double angle = (float) (i * 90.0 / 90.0 * 0.017453292519943295);
                float newX = (float) Math.sin(angle) * a;
                float newY = (float) Math.cos(angle) * b;
                total += (float) Math.hypot(newX - x, newY - y);
                arcLengths[i] = total;
                x = newX;
                y = newY;
            }
            length = total;
            for (int i = 1; i <= 90; i++) arcLengths[i] /= total;

            // Maps evenly spaced arc-length fractions back to angle fractions.
            for (int i = 0, l = table.length; i < l; i++) {
                float targetLength = i / (float) (l - 1);
                // After the division above, arcLengths is non-decreasing and ends at exactly 1, as
                // binary search needs; a miss returns -(insertion point) - 1.
                int j = Arrays.binarySearch(arcLengths, 0, 91, targetLength);
                if (j >= 0) {
                    table[i] = j / 90.0F;
                } else if (j == -1) {
                    table[i] = 0;
                } else {
                    j = -j - 1;
                    // Example: target 0.5 between arcLengths[44] = 0.49 and arcLengths[45] = 0.51
                    // gives j = 45, mix 0.5 and table[i] = 44.5 / 90 ≈ 0.494.
                    float mix = (targetLength - arcLengths[j - 1]) / (arcLengths[j] - arcLengths[j - 1]);
                    table[i] = (j - 1 + mix) / 90.0F;
                }
            }
            lengthScale = length * invRange;
        }
        this.linear = linear;
    }

    private static final int nSteps = 100;

    public final float start;
    public final float end;
    public final float x0;
    public final float y0;
    public final float x1;
    public final float y1;

    public final float invRange;
    public final float originX;
    public final float originY;
    public final float[] table;
    public final float sign;
    public final float dx;
    public final float dy;
    public final boolean linear;

    public final float length;
    public final float lengthScale;

    public float sine;
    public float cosine;

    public final float getDX() {
        float dx = this.dx * cosine;
        float dy = -this.dy * sine;
        float scale = lengthScale / (float) Math.hypot(dx, dy);
        return dx * sign * scale;
    }

    public final float getDY() {
        float dx = this.dx * cosine;
        float dy = -this.dy * sine;
        float scale = lengthScale / (float) Math.hypot(dx, dy);
        return dy * sign * scale;
    }

    public final void setPoint(float progress) {
        float t = (sign == -1 ? end - progress : progress - start) * invRange;
        if (t <= 0) t = 0;
        else if (t >= 1) t = 1;
        else {
            // Here t < 1, so index is at most 99 and index + 1 stays inside the table; t = 0.505
            // blends table[50] and table[51] half and half.
            float mapped = t * nSteps;
            int index = (int) mapped;
            t = table[index];
            t += (table[index + 1] - t) * (mapped - index);
        }
        double r = t * 1.5707964F;
        this.sine = (float) Math.sin(r);
        this.cosine = (float) Math.cos(r);
    }
}

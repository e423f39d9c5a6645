/*
 * Holds immutable stroke settings with value equality, a hash chained through RecomposeHelper, and
 * a toString that names the cap and join codes.
 */
package unnamed;

public final class StrokeStyle extends DrawStyleBase {

    public final float width;

    public final float miter;

    public final int cap;

    public final int join;

    public final PathEffectSpec pathEffect;

    // Bits of mask select the defaults for miter, cap, join and pathEffect.
    public StrokeStyle(float width, float miter, int cap, int join, PathEffectSpec pathEffect, int mask) {
        // Example: mask 30 keeps only width from the arguments, giving miter 4.0, cap 0, join 0
        // and no path effect; bit 1 is not checked, so width is always taken.
        this.width = width;
        this.miter = (mask & 2) != 0 ? 4.0f : miter;
        this.cap = (mask & 4) != 0 ? 0 : cap;
        this.join = (mask & 8) != 0 ? 0 : join;
        this.pathEffect = (mask & 16) != 0 ? null : pathEffect;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof StrokeStyle) {
            StrokeStyle strokeStyle = (StrokeStyle) obj;
            if (this.width == strokeStyle.width && this.miter == strokeStyle.miter && this.cap == strokeStyle.cap && this.join == strokeStyle.join && Equality.areEqual(this.pathEffect, strokeStyle.pathEffect)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Width's hash times 31 seeds a chain through RecomposeHelper for miter, cap and join;
        // pathEffect's hash is then added, or 0 when it is null.
        int hashCode = Float.hashCode(this.width) * 31;
        int m = RecomposeHelper.hashFloat(this.miter, hashCode, 31);
        int m2 = RecomposeHelper.hashInt(this.cap, m, 31);
        int m3 = RecomposeHelper.hashInt(this.join, m2, 31);
        PathEffectSpec effect = this.pathEffect;
        return m3 + (effect != null ? effect.hashCode() : 0);
    }

    @Override
    public final String toString() {
        int i = this.cap;
        // Codes 0, 1, 2 read as Butt, Round, Square for cap and Miter, Round, Bevel for join; any
        // other code prints Unknown.
        String capName = i == 0 ? "Butt" : i == 1 ? "Round" : i == 2 ? "Square" : "Unknown";
        int i2 = this.join;
        String joinName = i2 == 0 ? "Miter" : i2 == 1 ? "Round" : i2 == 2 ? "Bevel" : "Unknown";
        StringBuilder sb = RecomposeHelper.startBuilder("Stroke(width=", this.width, ", miter=", this.miter, ", cap=");
        RecomposeHelper.appendAll(sb, capName, ", join=", joinName, ", pathEffect=");
        return sb.append(this.pathEffect).append(")").toString();
    }
}

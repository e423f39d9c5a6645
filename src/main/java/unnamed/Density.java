/*
 * Holds a fixed screen density and font scale behind DensityConverter. The getters return the
 * stored values unchanged, and two instances are equal when both values match.
 */
package unnamed;

final class SimpleDensity implements DensityConverter {
    public final float density;
    public final float fontScale;

    public SimpleDensity(float density, float fontScale) {
        this.density = density;
        this.fontScale = fontScale;
    }

    @Override
    public final float getDensity() {
        return this.density;
    }

    @Override
    public final float getFontScale() {
        return this.fontScale;
    }

    @Override
    public boolean equals(Object obj) {
        // Float.compare treats NaN as equal to NaN and keeps 0.0f and -0.0f apart, which == would
        // not.
        return this == obj || ((obj instanceof SimpleDensity) && Float.compare(this.density, ((SimpleDensity) obj).density) == 0 && Float.compare(this.fontScale, ((SimpleDensity) obj).fontScale) == 0);
    }

    @Override
    public int hashCode() {
        // Both fields go into the hash, with density weighted by 31, so swapping the two values
        // usually gives a different hash.
        return Float.hashCode(this.fontScale) + Float.hashCode(this.density) * 31;
    }

    @Override
    public String toString() {
        return "DensityImpl(density=" + this.density + ", fontScale=" + this.fontScale + ")";
    }
}

package unnamed;

/**
 * A TeX length such as 2.5pt: the number and its unit (em, ex, mu, pt, mm, cm, in, bp, pc, dd, cc
 * or sp).
 */
public final class DimensionValue {
    public final double value;
    public final String unit;

    public DimensionValue(double value, String unit) {
        unit.getClass();
        this.value = value;
        this.unit = unit;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DimensionValue)) {
            return false;
        }
        DimensionValue other = (DimensionValue) obj;
        return Double.compare(this.value, other.value) == 0 && this.unit.equals(other.unit);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.value) * 31 + this.unit.hashCode();
    }

    @Override
    public String toString() {
        return "DimensionValue(value=" + this.value + ", unit=" + this.unit + ")";
    }
}

/*
 * Presents window insets as padding. Each side reads the insets' pixel value through the stored
 * density and converts it to dp. Only left and right depend on the layout direction; top and
 * bottom take none. Equality and hashing cover both the insets and the density.
 */
package unnamed;

public final class InsetsPaddingValues implements PaddingValues {
    public final Insets insets;
    public final DensityConverter density;

    public InsetsPaddingValues(Insets insets, DensityScope densityScope) {
        this.insets = insets;
        this.density = densityScope;
    }

    @Override // unnamed.PaddingValues
    public float calculateTopPadding() {
        return this.density.pxIntToDp(this.insets.getTop(this.density));
    }

    @Override // unnamed.PaddingValues
    public float calculateLeftPadding(LayoutDirection layoutDirection) {
        return this.density.pxIntToDp(this.insets.getLeft(this.density, layoutDirection));
    }

    @Override // unnamed.PaddingValues
    public float calculateRightPadding(LayoutDirection layoutDirection) {
        return this.density.pxIntToDp(this.insets.getRight(this.density, layoutDirection));
    }

    @Override // unnamed.PaddingValues
    public float calculateBottomPadding() {
        return this.density.pxIntToDp(this.insets.getBottom(this.density));
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InsetsPaddingValues)) {
            return false;
        }
        InsetsPaddingValues insetsPaddingValues = (InsetsPaddingValues) obj;
        return EqualityKt.areEqual(this.insets, insetsPaddingValues.insets) && EqualityKt.areEqual(this.density, insetsPaddingValues.density);
    }

    public int hashCode() {
        // Multiplies the insets' hash by 31 and adds the density's hash, matching equals, which
        // compares both fields.
        return this.density.hashCode() + (this.insets.hashCode() * 31);
    }

    public String toString() {
        return "InsetsPaddingValues(insets=" + this.insets + ", density=" + this.density + ")";
    }
}

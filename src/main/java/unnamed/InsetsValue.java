/*
 * Window insets of a single inset type, backed by Compose snapshot state, so readers of the edges
 * are notified when update stores new values. update copies the insets and visibility for this
 * type from a WindowInsetsCompat when the mask is zero or includes the type. Equality and hashCode
 * depend only on the type, not on the current insets or the name.
 */
package unnamed;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsValue implements WindowInsets {
    public final int insetsType;
    public final String name;
    public final MutableState insetsState;
    public final MutableState visibleState;

    public InsetsValue(int insetsType, String name) {
        this.insetsType = insetsType;
        this.name = name;
        this.insetsState = SnapshotStateKt.mutableStateOf(Insets.NONE, SnapshotStateKt.structuralEqualityPolicy());
        this.visibleState = SnapshotStateKt.mutableStateOf(Boolean.TRUE, SnapshotStateKt.structuralEqualityPolicy());
    }

    @Override
    public final int getTop(Density density) {
        return getInsets().top;
    }

    @Override
    public final int getRight(Density density, LayoutDirection layoutDirection) {
        return getInsets().right;
    }

    @Override
    public final int getBottom(Density density) {
        return getInsets().bottom;
    }

    @Override
    public final int getLeft(Density density, LayoutDirection layoutDirection) {
        return getInsets().left;
    }

    public final Insets getInsets() {
        return (Insets) this.insetsState.getValue();
    }

    public final int hashCode() {
        return this.insetsType;
    }

    public final String toString() {
        int left = getInsets().left;
        int top = getInsets().top;
        int right = getInsets().right;
        int bottom = getInsets().bottom;
        return this.name + "(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof InsetsValue) && this.insetsType == ((InsetsValue) obj).insetsType);
    }

    public final void setVisible(boolean z) {
        this.visibleState.setValue(Boolean.valueOf(z));
    }

    public final void update(WindowInsetsCompat windowInsetsCompat, int typeMask) {
        int type = this.insetsType;
        // Example: with type 8, a mask of 0 or 9 updates the values, while a mask of 2 leaves them
        // unchanged.
        if (typeMask == 0 || (typeMask & type) != 0) {
            Insets insets = windowInsetsCompat.getInsets(type);
            this.insetsState.setValue(insets);
            setVisible(windowInsetsCompat.isVisible(type));
        }
    }
}

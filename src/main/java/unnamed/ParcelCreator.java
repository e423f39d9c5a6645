package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Not from the first commit: the Parcelable.Creator that SchemeDataSet.CREATOR names, written from
 * that use; kind 2 reads a SchemeDataSet back from a parcel.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        if (this.kind == 2) {
            return new SchemeDataSet(parcel);
        }
        throw new IllegalStateException();
    }

    @Override
    public final Object[] newArray(int size) {
        if (this.kind == 2) {
            return new SchemeDataSet[size];
        }
        throw new IllegalStateException();
    }
}

/*
 * Holds DRM scheme data entries with an optional scheme type. The varargs constructor sorts the
 * entries by UUID, so equal sets compare equal element by element. The set is Parcelable, writing
 * the type and then the entries, and it caches its hash code once computed.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.util.Util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.UUID;

public final class SchemeDataSet implements Comparator, Parcelable {
    public static final Parcelable.Creator<SchemeDataSet> CREATOR = new ParcelCreator(2);
    public int cachedHashCode;
    public final DrmInitData.SchemeData[] schemeDatas;
    public final int schemeDataCount;
    public final String schemeType;

    public SchemeDataSet(String str, boolean z, DrmInitData.SchemeData... entries) {
        this.schemeType = str;
        // When z is true the array is cloned, so sorting in place leaves the caller's array
        // untouched.
        entries = z ? entries.clone() : entries;
        this.schemeDatas = entries;
        this.schemeDataCount = entries.length;
        Arrays.sort(entries, this);
    }

    public final SchemeDataSet withSchemeType(String str) {
        // Returns this when the type is unchanged. Otherwise the new set shares the already sorted
        // array without cloning it.
        return Objects.equals(this.schemeType, str) ? this : new SchemeDataSet(str, false, this.schemeDatas);
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        DrmInitData.SchemeData first = (DrmInitData.SchemeData) obj;
        DrmInitData.SchemeData second = (DrmInitData.SchemeData) obj2;
        UUID uuid = C.UUID_NIL;
        // A first entry with UUID_NIL ties with another NIL entry and orders after any other
        // entry. Otherwise entries order by UUID.compareTo.
        if (uuid.equals(first.uuid)) {
            return uuid.equals(second.uuid) ? 0 : 1;
        }
        return first.uuid.compareTo(second.uuid);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SchemeDataSet.class != obj.getClass()) {
            return false;
        }
        SchemeDataSet other = (SchemeDataSet) obj;
        return Objects.equals(this.schemeType, other.schemeType) && Arrays.equals(this.schemeDatas, other.schemeDatas);
    }

    @Override
    public final int hashCode() {
        // Zero marks the hash as not yet computed, so a hash that works out to zero is recomputed
        // on each call.
        if (this.cachedHashCode == 0) {
            String str = this.schemeType;
            this.cachedHashCode = Arrays.hashCode(this.schemeDatas) + ((str == null ? 0 : str.hashCode()) * 31);
        }
        return this.cachedHashCode;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.schemeType);
        parcel.writeTypedArray(this.schemeDatas, 0);
    }

    public SchemeDataSet(Parcel parcel) {
        this.schemeType = parcel.readString();
        DrmInitData.SchemeData[] entries = parcel.createTypedArray(DrmInitData.SchemeData.CREATOR);
        String str = Util.DEVICE;
        this.schemeDatas = entries;
        this.schemeDataCount = entries.length;
    }
}

/*
 * Holds an immutable description of an available update, with equality, hashing and a readable
 * form over all four fields. The constructor rejects null strings, so every string field is
 * non-null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * An available update: its [latestTag], the [apkUrl] to download, the APK's
 * [sizeBytes] and its [releaseNotes].
 */
public final class UpdateAvailable implements UpdateInfo {
    public final String latestTag;
    public final String apkUrl;
    public final long sizeBytes;
    public final String releaseNotes;

    /**
     * The constructor takes sizeBytes first, unlike the field order used by equals, hashCode and
     * toString.
     */
    public UpdateAvailable(long sizeBytes, String latestTag, String apkUrl, String releaseNotes) {
        // A null tag, URL or notes string throws a NullPointerException before any field is set.
        latestTag.getClass(); apkUrl.getClass(); releaseNotes.getClass();
        this.latestTag = latestTag;
        this.apkUrl = apkUrl;
        this.sizeBytes = sizeBytes;
        this.releaseNotes = releaseNotes;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateAvailable)) {
            return false;
        }
        UpdateAvailable updateAvailable = (UpdateAvailable) obj;
        return Intrinsics.areEqual(this.latestTag, updateAvailable.latestTag) && Intrinsics.areEqual(this.apkUrl, updateAvailable.apkUrl) && this.sizeBytes == updateAvailable.sizeBytes && Intrinsics.areEqual(this.releaseNotes, updateAvailable.releaseNotes);
    }

    public final int hashCode() {
        // Combines the fields in declaration order with factor 31, adding releaseNotes last, so
        // objects that are equal under equals hash alike.
        return this.releaseNotes.hashCode() + ((((this.latestTag.hashCode() * 31) + this.apkUrl.hashCode()) * 31 + Long.hashCode(this.sizeBytes)) * 31);
    }

    public final String toString() {
        return new StringBuilder("UpdateAvailable(latestTag=").append(this.latestTag).append(", apkUrl=").append(this.apkUrl).append(", sizeBytes=").append(this.sizeBytes)
                .append(", releaseNotes=").append(this.releaseNotes).append(")").toString();
    }
}

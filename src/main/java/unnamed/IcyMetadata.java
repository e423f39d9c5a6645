package unnamed;

import java.util.Arrays;

/**
 * Equality and hash use only the raw data bytes. Title and url are ignored, so entries with the
 * same bytes but different titles are equal.
 */
public final class IcyMetadata implements MetadataEntry {
    public final byte[] data;
    public final String title;
    public final String url;

    public IcyMetadata(String title, String url, byte[] data) {
        this.data = data;
        this.title = title;
        this.url = url;
    }

    @Override
    public final void attachListener(MetadataBuilder eventMetadata) {
        // Only a non-null title is copied; otherwise the builder keeps its own title. The url is
        // never copied.
        String str = this.title;
        if (str != null) {
            eventMetadata.title = str;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj != null && IcyMetadata.class == obj.getClass() && Arrays.equals(this.data, ((IcyMetadata) obj).data));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public final String toString() {
        StringBuilder builder = RecomposeHelper.concat("ICY: title=\"", this.title, "\", url=\"", this.url, "\", rawMetadata.length=\"");
        // Reads data.length, so data must be non-null here.
        builder.append(this.data.length);
        builder.append("\"");
        return builder.toString();
    }
}

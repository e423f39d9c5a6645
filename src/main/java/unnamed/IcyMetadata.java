/*
 * Carries an ICY stream metadata entry, made of raw bytes plus a title and a url, as a media3
 * Metadata.Entry. The title is copied into MediaMetadata only when it is present.
 */
package unnamed;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;

import java.util.Arrays;

public final class IcyMetadata implements Metadata.Entry {
    public final byte[] data;
    public final String title;
    public final String url;

    public IcyMetadata(String title, String url, byte[] data) {
        this.data = data;
        this.title = title;
        this.url = url;
    }

    @Override
    public final void populateMediaMetadata(MediaMetadata.Builder eventMetadata) {
        String str = this.title;
        if (str != null) {
            eventMetadata.setTitle(str);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hashCode look only at the raw bytes, so entries with equal data but a
        // different title or url compare equal.
        return this == obj || (obj != null && IcyMetadata.class == obj.getClass() && Arrays.equals(this.data, ((IcyMetadata) obj).data));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ICY: title=\"").append(this.title).append("\", url=\"").append(this.url).append("\", rawMetadata.length=\"");
        // Only the byte count is printed, not the bytes themselves.
        builder.append(this.data.length);
        builder.append("\"");
        return builder.toString();
    }
}

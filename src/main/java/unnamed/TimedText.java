/*
 * Presents a stored text, number and source as an HTTP response body: bytes come from zone, the
 * length from timestamp, and the media type is parsed from text.
 */
package unnamed;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public final class TimedText extends ResponseBody {

    public final String text;
    public final long timestamp;
    public final BufferedSource zone;

    public TimedText(String text, long timestamp, BufferedSource zone) {
        this.text = text;
        this.timestamp = timestamp;
        this.zone = zone;
    }

    @Override
    public BufferedSource source() {
        return zone;
    }

    @Override
    public long contentLength() {
        return timestamp;
    }

    @Override
    public MediaType contentType() {
        // A null or unparsable text gives a null content type instead of an exception.
        if (text != null) {
            try {
                return MediaType.get(text);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}

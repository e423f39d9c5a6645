package unnamed;

public final class TimedText extends ResponseBody {

    public final String text;
    public final long timestamp;
    public final ZoneData zone;

    public TimedText(String text, long timestamp, ZoneData zone) {
        this.text = text;
        this.timestamp = timestamp;
        this.zone = zone;
    }

    @Override
    public Zone getZone() {
        return zone;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public MediaType parseTime() {
        // A null text, or one the parser rejects with IllegalArgumentException, yields null
        // instead of throwing.
        if (text != null) {
            try {
                return MediaTypeParser.parse(text);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}

package unnamed;

public interface CharFilter {

    Object getValue();

    /**
     * Checks the source range from start to end against dest and returns whether that range is
     * accepted.
     */
    boolean accept(CharSequence source, int start, int end, EmojiRasterizer dest);

}

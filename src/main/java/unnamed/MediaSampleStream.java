package unnamed;

public interface MediaSampleStream {
    void maybeThrowError();

    int readData(NotificationStyle formatHolder, ReadBuffer buffer, int readFlags);

    int skipData(long positionUs);

    /**
     * Zero is returned by implementations that do not override this.
     */
    default int getPreferredBufferSize() {
        return 0;
    }

    boolean isReady();
}

/*
 * Creates an object reflectively by class name from the stored config and calls initGraph on it.
 */
package unnamed;

public final class VideoGraphLoader {
    public final StartupInitializer config = new StartupInitializer();

    // Creates the media3 graph factory reflectively and initializes it
    public final void initGraph() {
        VideoGraphLoader videoGraphLoader;
        try {
            videoGraphLoader = (VideoGraphLoader) Class.forName("androidx.media3.effect.SingleInputVideoGraph$Factory").getConstructor(StartupInitializer.class).newInstance(this.config);
        } catch (Exception e) {
            // Any reflection or cast failure surfaces as an IllegalStateException that wraps the
            // cause.
            throw new IllegalStateException(e);
        }
        videoGraphLoader.initGraph();
    }
}

/*
 * Loading this class installs one AudioFeatureProbe into the startup registry.
 */
package unnamed;

public final class StartupInitializer {
    static {
        StartupRegistry.install(new AudioFeatureProbe(4));
    }
}

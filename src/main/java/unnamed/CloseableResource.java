/*
 * Wraps a ResourceHandle so try-with-resources closes it; close forwards directly to the handle's
 * own close.
 */
package unnamed;

/** Closes the wrapped resource when closed. */
public final class CloseableResource implements AutoCloseable {
    public final ResourceHandle resource;

    public CloseableResource(ResourceHandle resource) {
        this.resource = resource;
    }

    @Override
    public void close() {
        resource.close();
    }
}

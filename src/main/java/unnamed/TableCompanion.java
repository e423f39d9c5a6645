/*
 * Exposes the shared MarkdownTableSerializer instance through serializer().
 */
package unnamed;

public final class TableCompanion {
    public final KSerializer serializer() {
        return MarkdownTableSerializer.INSTANCE;
    }
}

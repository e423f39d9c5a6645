package unnamed;

import kotlinx.serialization.KSerializer;

/** The companion of CachedWindow: its serializer. */
public final class CachedWindowCompanion {
    public final KSerializer<CachedWindow> serializer() {
        return CachedWindowSerializer.INSTANCE;
    }
}

/*
 * Value object pairing a class with a content-key function, a metadata function and a content
 * function, comparing and hashing over all four fields.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public final class EntryClassProvider {
    public final KClass clazz;
    public final Function1 clazzContentKey;
    public final Function1 metadata;
    public final Function3 content;

    public EntryClassProvider(KClass clazz, Function1 clazzContentKey,
                              Function1 metadata, Function3 content) {
        this.clazz = clazz;
        this.clazzContentKey = clazzContentKey;
        this.metadata = metadata;
        this.content = content;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // This object's clazz and metadata are compared with equals, so they must be non-null; the
        // key and content functions go through Intrinsics.areEqual, which also accepts two nulls.
        if (!(other instanceof EntryClassProvider) || !this.clazz.equals(((EntryClassProvider) other).clazz)
                || !Intrinsics.areEqual(this.clazzContentKey, ((EntryClassProvider) other).clazzContentKey)
                || !this.metadata.equals(((EntryClassProvider) other).metadata)
                || !Intrinsics.areEqual(this.content, ((EntryClassProvider) other).content)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Expands to ((clazz*31 + key)*31 + metadata)*31 + content, the usual 31-multiplier chain;
        // it calls hashCode on every field, so all four must be non-null.
        return this.content.hashCode() +
                ((this.metadata.hashCode() + ((this.clazzContentKey.hashCode() + (this.clazz.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "EntryClassProvider(clazz=" + this.clazz + ", clazzContentKey=" + this.clazzContentKey + ", metadata="
                + this.metadata + ", content=" + this.content + ")";
    }
}

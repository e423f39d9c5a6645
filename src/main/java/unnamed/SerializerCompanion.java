/*
 * Returns the serializer held in SerializedEntity.lazySerializer, cast to SerializerHandle.
 */
package unnamed;

public final class SerializerCompanion {

    public final SerializerHandle serializer() {
        return (SerializerHandle) SerializedEntity.lazySerializer.getValue();
    }
}

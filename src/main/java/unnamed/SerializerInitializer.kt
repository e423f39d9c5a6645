package unnamed

/** Builds a serializer on first use, for a lazily held serializer; [kind] picks which (16: [ProcessStopParams]). */
class SerializerInitializer(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        16 -> ProcessStopParamsSerializer
        else -> throw IllegalArgumentException("No serializer of kind $kind")
    }
}

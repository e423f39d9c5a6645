package unnamed

/** Builds a shared value on first use: kind 24 the default [CacheHolder] ([CacheHolder.DEFAULT]). */
class FactoryLambda(@JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        24 -> object : CacheHolder() {}
        else -> throw IllegalArgumentException("FactoryLambda kind $kind")
    }
}

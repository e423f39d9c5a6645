package unnamed

/** One step of a generated hashCode: adds the hash of a long field to [result] and multiplies by [multiplier]. */
object HashMixer {
    @JvmStatic
    fun mix(value: Long, result: Int, multiplier: Int): Int = (result + java.lang.Long.hashCode(value)) * multiplier
}

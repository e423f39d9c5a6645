package unnamed

/** The model slot of a mixture-of-agents preset that a picked model goes to. */
sealed interface SlotTarget

/** The preset's aggregator model. */
data object AggregatorTarget : SlotTarget

/** The preset's reference model at [index]. */
data class ReferenceTarget(val index: Int) : SlotTarget

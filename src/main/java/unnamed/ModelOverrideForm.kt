package unnamed

/** The model override form of a kanban task: model, provider and reasoning effort as typed. */
data class ModelOverrideForm(val model: String, val provider: String, val reasoning: String)

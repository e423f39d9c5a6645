package unnamed

import kotlinx.serialization.Serializable

/**
 * The slash commands the gateway offers (`commands.catalog`): each entry is a list whose first
 * element is the command name ("/name"), followed by its description.
 */
@Serializable
data class CommandCatalog(val commands: List<List<String>> = emptyList())

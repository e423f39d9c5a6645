package unnamed

/** The gateway service as the control screen drives it (see [ServiceAction]). */
interface ServiceController {
    /** Sends [command] to the gateway; [name] ("start", "stop", "restart") names it to the user. */
    fun sendCommand(command: ServiceCommand, name: String)

    /** Whether the screen is shown: while active, the live figures are refreshed. */
    fun setActive(active: Boolean)
}

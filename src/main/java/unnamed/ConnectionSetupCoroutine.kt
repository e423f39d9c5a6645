/*
 * Dispatches on discriminator to one of three coroutine bodies: 0 performs a SetupStep, 1 emits an
 * EmptyCollector into a FlowCollector, and any other value handles an ActionEvent.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class ConnectionSetupCoroutine(discriminator: Int, argument: Any?) {

    val discriminator: Int = discriminator
    val argument: Any? = argument

    // Variant 0 keeps its captured step; the other variants run against the received value.
    suspend operator fun invoke(receiver: Any?, value: Any?): Any? =
        ConnectionSetupCoroutine(discriminator, if (discriminator == 0) argument else receiver).invokeSuspend()

    /**
     * Only the ActionEvent branch returns its own result, and a mismatched argument type throws
     * ClassCastException.
     */
    suspend fun invokeSuspend(): Any? = when (discriminator) {
        0 -> {
            (argument as SetupStep).perform()
            Unit
        }
        1 -> {
            (argument as FlowCollector<Any?>).emit(EmptyCollector())
            Unit
        }
        else -> (argument as ActionEvent).handle()
    }

}

/*
 * Collects the holder's dispatcher using a DispatchTask built from the handler and case index.
 */
package unnamed

suspend fun dispatchCoroutine2(coroutineHolder: CoroutineHolder, handler: EventHandler, caseIndex: Int) {
    val dispatcher = coroutineHolder.dispatcher
    dispatcher.collect(DispatchTask(handler, caseIndex))
}

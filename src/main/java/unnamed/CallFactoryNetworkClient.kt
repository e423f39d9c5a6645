/*
 * Turns a callback-based HttpCall into a suspending call. The request is converted and enqueued,
 * and the caller's block receives the converted response.
 */
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine

data class CallFactoryNetworkClient(
  val callFactory: HttpClient,
) {
  companion object {
    @JvmStatic
    suspend fun <T> execute(
      client: HttpClient,
      request: UrlRequest,
      block: suspend (NetworkResponse) -> T,
    ): T {
      val httpRequest = NetworkConversions.toHttpRequest(request)
      val call = HttpCall(client, httpRequest, false)
      val response =
        suspendCancellableCoroutine<HttpResponse> { continuation ->
          continuation.invokeOnCancellation(CallCancellation(call, 1))
          // The call is enqueued with a callback that holds the continuation. Cancelling the
          // coroutine runs the CallCancellation handler registered just before.
          call.enqueue(CallResumer(continuation, 1))
        }
      // The response is closed once the block has finished with it.
      return response.use { block(NetworkConversions.toNetworkResponse(it)) }
    }
  }
}

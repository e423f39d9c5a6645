/*
 * Checks RetryingApiCall.updateTask against a scripted KanbanApi whose updateTask plays one answer
 * per call, an HTTP status or an IOException, so each test fixes how many attempts happen and what
 * each one sees. The tests show three attempts at most for 5xx, 429 and connection-refused
 * failures, a single attempt for other client errors and for DNS failures, and a pending cache
 * entry for the task that is removed only after success.
 */
package unnamed

import com.m57.hermescontrol.data.model.AttachmentUploadResponse
import com.m57.hermescontrol.data.model.KanbanTask
import com.m57.hermescontrol.data.model.UpdateTaskBody
import com.m57.hermescontrol.data.model.UpdateTaskResponse
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.test.runTest
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

/** The kanban routes RetryingApiCall does not call. */
private val notCalled = java.lang.reflect.Proxy.newProxyInstance(KanbanApi::class.java.classLoader, arrayOf(KanbanApi::class.java)) { _, _, _ -> throw UnsupportedOperationException() } as KanbanApi

class RetryingApiCallTest {
    /** Answers each updateTask call with the next of [answers]: a status code or an exception. */
    private class ScriptedApi(private vararg val answers: Any) : KanbanApi by notCalled {
        /**
         * calls counts the attempts and also indexes the next answer.
         */
        var calls = 0

        override suspend fun updateTask(boardId: String, taskId: String, body: UpdateTaskBody): Response<UpdateTaskResponse> {
            // A call beyond the scripted answers throws ArrayIndexOutOfBoundsException, so an
            // extra retry fails the test.
            val answer = answers[calls++]
            if (answer is IOException) throw answer
            val code = answer as Int
            // A 2xx answer echoes the status from the request body back as the task's status.
            return if (code in 200..299) Response.success(UpdateTaskResponse(KanbanTask(taskId, status = body.status ?: "")))
            else Response.error(code, "{\"detail\":\"busy\"}".toResponseBody())
        }

        /**
         * uploadAttachment is overridden to throw, so any upload call fails the test.
         */
        override suspend fun uploadAttachment(boardId: String, taskId: String, body: AttachmentUploadBody): Response<AttachmentUploadResponse> =
            throw UnsupportedOperationException()
    }

    private val body = UpdateTaskBody(status = "done")

    @Test
    fun serverErrorsAreRetriedTwiceThenSucceed() = runTest {
        // 503 and 429 are both retried, and the third attempt succeeds.
        val api = ScriptedApi(503, 429, 200)
        val cache = mutableMapOf<String, Any?>("t1" to "pending")
        val result = RetryingApiCall({ api }, cache).updateTask("t1", "board", body)
        assertEquals(3, api.calls)
        assertEquals("done", ((result as ApiSuccess<*>).data as UpdateTaskResponse).task!!.status)
        // Success removes the pending entry for t1.
        assertTrue(cache.isEmpty())
    }

    @Test
    fun theThirdServerErrorIsReturnedAndKeepsTheCacheEntry() = runTest {
        // All three attempts fail, and the last status, 503, is the one returned.
        val api = ScriptedApi(500, 502, 503)
        val cache = mutableMapOf<String, Any?>("t1" to "pending")
        val result = RetryingApiCall({ api }, cache).updateTask("t1", "board", body)
        assertEquals(3, api.calls)
        assertEquals(503, ((result as ApiFailure).error as HttpError).code)
        // After a failure, the pending entry stays in place.
        assertEquals("pending", cache["t1"])
    }

    @Test
    fun clientErrorsAreNotRetried() = runTest {
        // 404 is returned after one attempt.
        val api = ScriptedApi(404)
        val result = RetryingApiCall({ api }, mutableMapOf()).updateTask("t1", "board", body)
        assertEquals(1, api.calls)
        assertEquals(404, ((result as ApiFailure).error as HttpError).code)
        val expired = ScriptedApi(401)
        // A 401 becomes AuthExpiredError instead of an HttpError.
        assertEquals(AuthExpiredError(), (RetryingApiCall({ expired }, mutableMapOf()).updateTask("t1", "b", body) as ApiFailure).error)
    }

    @Test
    fun retryableIoFailuresAreRetriedOthersFailAtOnce() = runTest {
        // A refused connection is retried, and the second attempt succeeds.
        val flaky = ScriptedApi(ConnectException("Connection refused"), 200)
        assertTrue(RetryingApiCall({ flaky }, mutableMapOf()).updateTask("t1", "board", body) is ApiSuccess<*>)
        assertEquals(2, flaky.calls)

        // An UnknownHostException fails at once with kind "dns".
        val dns = ScriptedApi(UnknownHostException("gateway.lan"))
        val error = (RetryingApiCall({ dns }, mutableMapOf()).updateTask("t1", "board", body) as ApiFailure).error as NetworkError
        assertEquals(1, dns.calls)
        assertEquals("dns", error.kind)

        // Three refused connections use up all the attempts and end as kind "refused".
        val down = ScriptedApi(ConnectException("a"), ConnectException("b"), ConnectException("c"))
        val last = (RetryingApiCall({ down }, mutableMapOf()).updateTask("t1", "board", body) as ApiFailure).error as NetworkError
        assertEquals(3, down.calls)
        assertEquals("refused", last.kind)
    }
}

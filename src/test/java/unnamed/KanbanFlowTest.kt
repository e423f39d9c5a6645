package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.Kanban
import com.m57.hermescontrol.KanbanTaskDetail
import com.m57.hermescontrol.KanbanTaskDetailKey
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.m57.hermescontrol.ScreenReader
import com.m57.hermescontrol.data.model.CreateTaskBody
import com.m57.hermescontrol.data.model.KanbanTask
import gateway.GatewayStandIn
import gateway.KanbanStandIn
import gateway.serveKanban
import java.nio.file.Files
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Kanban boards and task detail against the gateway stand-in, through the app's view models. */
@RunWith(RobolectricTestRunner::class)
class KanbanFlowTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var kanban: KanbanStandIn

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = GatewayStandIn()
        kanban = gateway.serveKanban()
        startGatewayForApp(gateway)
    }

    @After
    fun stop() {
        // The view models are not cleared here: their event streams are closed as clearing would.
        boards.forEach { it.events.close() }
        gateway.close()
    }

    /**
     * Every view model made through board() is kept here so stop can close its event stream.
     */
    private val boards = mutableListOf<KanbanViewModel>()

    private fun board() = KanbanViewModel().also { boards += it }

    /**
     * Polls condition every 20 ms for up to twenty seconds; shown adds current state to the
     * failure message.
     */
    private fun await(what: String, shown: () -> String = { "" }, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what ${shown()}" }
            // The main looper's clock goes on as the real one does, so delays on it come due.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /**
     * Titles of the named column's tasks in board order; single fails if that column is missing or
     * appears twice.
     */
    private fun KanbanViewModel.column(name: String): List<String> =
        uiState.value.columns.single { it.name == name }.tasks.map(KanbanTask::title)

    /**
     * single fails the test if no task, or more than one, has this title.
     */
    private fun KanbanViewModel.task(title: String): KanbanTask = uiState.value.tasks.single { it.title == title }

    @Test
    fun boardWithTwoTasksMovesThemAndABlockedMoveNamesTheParent() {
        val vm = board()
        vm.loadBoards()
        // loadBoards selects the default board; columns arriving means the board's contents were
        // read too.
        await("the default board") { vm.uiState.value.board?.id == "default" && vm.uiState.value.columns.isNotEmpty() }

        vm.createTask(CreateTaskBody("Write the spec", tags = listOf("docs")))
        await("the first task") { vm.uiState.value.tasks.size == 1 }
        val parentId = vm.task("Write the spec").id
        vm.createTask(CreateTaskBody("Build it", parent = parentId))
        await("the second task") { vm.uiState.value.tasks.size == 2 }
        assertEquals(listOf("Write the spec", "Build it"), vm.column("todo"))

        // The child can't start before its parent is done: the gateway's 409 names the parent.
        vm.moveTask(vm.task("Build it"), "ready")
        await("the refused move") { vm.uiState.value.message != null }
        val state = vm.uiState.value
        // blockedParents holds the parent ids and their statuses, parsed from the gateway's 409
        // message.
        assertEquals(BlockedParents(listOf(parentId), listOf("todo")), state.blockedParents)
        assertTrue(state.message, state.message!!.startsWith("Move blocked by parents $parentId (todo): "))
        assertEquals(listOf("Write the spec", "Build it"), vm.column("todo"))
        assertTrue(vm.column("ready").isEmpty())
        // After the refusal the task stays where it was, and no task is left marked as moving.
        assertTrue(state.movingTaskIds.isEmpty())

        vm.moveTask(vm.task("Write the spec"), "done", "Spec written", attachText = true)
        await("the parent done") { vm.column("done") == listOf("Write the spec") && vm.uiState.value.movingTaskIds.isEmpty() }
        // Clearing the message lets the assertNull below show that the next move finished without
        // a message.
        vm.clearMessage()
        vm.moveTask(vm.task("Build it"), "ready")
        await("the child ready") { vm.column("ready") == listOf("Build it") && vm.uiState.value.movingTaskIds.isEmpty() }
        assertNull(vm.uiState.value.message)
        assertEquals("done", kanban.tasks.getValue(parentId).status)
        // Comment bodies are JSON elements whose toString keeps the quotes, so the quotes are
        // trimmed.
        assertEquals(listOf("Spec written"), kanban.tasks.getValue(parentId).comments.map { it["body"].toString().trim('"') })

        var notMoved: Set<String>? = null
        // The callback gets the ids that could not be moved; an empty set means every task moved.
        vm.moveTasks(vm.uiState.value.tasks.map { it.id }, "todo") { notMoved = it }
        await("the bulk move") { notMoved != null }
        assertEquals(emptySet<String>(), notMoved)
        assertEquals("Moved 2 tasks to todo", vm.uiState.value.message)
        await("the board reloaded") { vm.column("todo").size == 2 }
    }

    @Test
    fun liveEventsBringChangesMadeElsewhereOntoTheBoardAndADroppedStreamComesBack() {
        val vm = board()
        vm.loadBoards()
        await("the default board") { vm.uiState.value.board?.id == "default" && kanban.eventSockets.size == 1 }
        // Another client adds a task and the gateway's worker takes it: the board follows by its events.
        val other = KanbanActionDispatcher()
        val task = runBlocking { other.createTask("default", CreateTaskBody("From elsewhere")) as ApiSuccess }.data.task!!
        await("the new task", { "${vm.uiState.value.columns}" }) { vm.column("todo") == listOf("From elsewhere") }
        kanban.move(kanban.tasks.getValue(task.id), "running")
        await("the running task") { vm.column("running") == listOf("From elsewhere") }

        // The gateway restarts its sockets: the stream is opened again after the last event seen.
        val since = vm.events.since
        val dropped = kanban.eventSockets.keys.toSet()
        // Every open socket is closed with code 1012 and reason "Service restart".
        dropped.forEach { it.close(1012, "Service restart") }
        // A single socket that is none of the closed ones shows the poller opened the stream
        // again.
        await("the stream reopened") { kanban.eventSockets.size == 1 && kanban.eventSockets.keys.none { it in dropped } }
        kanban.move(kanban.tasks.getValue(task.id), "done")
        await("the finished task") { vm.column("done") == listOf("From elsewhere") }
        assertTrue("since $since then ${vm.events.since}", vm.events.since > since)
    }

    @Test
    fun aDroppedStreamWaitsLongerEachTimeUpToThirtySecondsAndNotOnceClosed() = runTest {
        // heard counts calls of the board-read callback passed to each poll task.
        val poller = KanbanEventPoller(tokenProvider = { null })
        val heard = java.util.concurrent.atomic.AtomicInteger()
        @Suppress("UNCHECKED_CAST")
        suspend fun retry() = launch(block = PollTask(poller, this, poller.activeBoardId, "default", { heard.incrementAndGet() }, {}, null) as suspend CoroutineScope.() -> Unit).join()
        fun heardAfterwards(count: Int) {
            val deadline = System.currentTimeMillis() + 10_000
            // Keeps running the test scheduler for up to ten seconds until heard reaches count,
            // then checks that it is exactly count.
            while (heard.get() < count && System.currentTimeMillis() < deadline) { Thread.sleep(10); testScheduler.runCurrent() }
            assertEquals(count, heard.get())
        }
        retry()
        // After the first failed attempt the stored delay is 2000 ms.
        assertEquals(2000L, poller.retryDelay)
        // Without a token no stream opens: the board is read once instead.
        heardAfterwards(1)
        poller.retryDelay = 16_000L
        retry()
        // Growing from 16 s would pass 30 s, so the delay is capped at 30 000 ms.
        assertEquals(30_000L, poller.retryDelay)
        heardAfterwards(2)
        // Once closed, the retry ends without opening another stream.
        poller.close()
        retry()
        testScheduler.runCurrent()
        // The count is still 2: the closed poller made no further read.
        assertEquals(2, heard.get())
    }

    @Test
    fun theBoardScreenShowsTheColumnsWithTheirTasks() {
        // Both tasks are created over REST before the board loads, so they show up on the first
        // load.
        val repository = KanbanActionDispatcher()
        runBlocking {
            repository.createTask("default", CreateTaskBody("First task"))
            repository.createTask("default", CreateTaskBody("Second task"))
        }
        val vm = board()
        vm.loadBoards()
        await("the board") { vm.uiState.value.tasks.size == 2 }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // onOpenTask does nothing, so the test stays on the board screen.
        activity.setContent { Kanban(onOpenTask = { _: KanbanTaskDetailKey -> }, vm = vm) }
        await("the tasks shown", { "${ScreenReader.texts(activity)} ${vm.uiState.value}" }) { ScreenReader.texts(activity).containsAll(listOf("First task", "Second task")) }
        // Column headers show the column name with its task count.
        assertTrue(ScreenReader.texts(activity).toString(), ScreenReader.texts(activity).contains("todo (2)"))

        // Both selected, then moved together; then a comment on one of them.
        ScreenReader.click(activity, "Select")
        ScreenReader.click(activity, "Select")
        ScreenReader.click(activity, "Move selected → done")
        ScreenReader.waitFor(activity, "Moved 2 tasks to done")
        ScreenReader.waitFor(activity, "done (2)")
        ScreenReader.click(activity, "Comment")
        // The comment field is found as the first node offering SetText, and its text is set
        // through that semantics action.
        ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("looks good"))
        ScreenReader.click(activity, "Send comment")
        ScreenReader.waitFor(activity, "Comment added")
        assertEquals(listOf("looks good"), kanban.tasks.values.flatMap { t -> t.comments.map { it["body"].toString().trim('"') } })

        // A task deleted from its row leaves the board; deleting it again gets the gateway's refusal.
        // A selected task that leaves the board leaves the selection too.
        val deleted = vm.uiState.value.columns.single { it.name == "done" }.tasks.first().id
        ScreenReader.click(activity, "Select")
        ScreenReader.waitFor(activity, "1 selected")
        ScreenReader.click(activity, "Delete")
        ScreenReader.waitFor(activity, "Task deleted")
        ScreenReader.waitFor(activity, "done (1)")
        // waitUntil takes a description for the failure and a check over the screen's texts.
        ScreenReader.waitUntil(activity, "the deleted task still selected") { "1 selected" !in it }
        assertFalse(kanban.tasks.containsKey(deleted))
        vm.deleteTask(deleted)
        // Waits until the message is no longer the success text left by the delete from the
        // screen.
        await("the refused delete") { vm.uiState.value.message != "Task deleted" }
        assertEquals("Failed to delete task: not found", vm.uiState.value.message)

        // A new task made from the form with a description, under the remaining task as its parent.
        ScreenReader.type(activity, "Title", "Follow-up")
        ScreenReader.type(activity, "Description", "after the second")
        // Choosing the parent option for Second task makes it the new task's parent.
        ScreenReader.click(activity, "Parent: Second task")
        ScreenReader.click(activity, "Create")
        // A parent option named Follow-up appearing shows the new task has reached the board.
        ScreenReader.waitFor(activity, "Parent: Follow-up")
        val child = kanban.tasks.values.single { it.title == "Follow-up" }
        assertEquals(kanban.tasks.values.single { it.title == "Second task" }.id, child.parent)
        assertEquals("after the second", child.body)
    }

    @Test
    fun aFilePickedOnTheTaskDetailIsAttachedToTheTask() {
        val task = runBlocking { KanbanActionDispatcher().createTask("default", CreateTaskBody("Report")) as ApiSuccess }.data.task!!
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { KanbanTaskDetail(KanbanTaskDetailKey("default", task.id), TaskDetailViewModel()) }
        // A content URI that the Robolectric content resolver is set up to serve below.
        val picked = Uri.parse("content://picker.test/document/notes.txt")
        // Clicks Attach file, then answers the picker activity it started with RESULT_OK and the
        // picked URI.
        fun pick() {
            ScreenReader.click(activity, "Attach file")
            val started = shadowOf(activity).nextStartedActivityForResult!!
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        // Each pick registers a new stream, because a stream can be read only once.
        shadowOf(activity.contentResolver).registerInputStream(picked, "hello".byteInputStream())
        pick()
        ScreenReader.waitFor(activity, "Attachment uploaded")
        ScreenReader.waitFor(activity, "notes.txt")
        assertEquals("hello", kanban.tasks.getValue(task.id).files.values.single().decodeToString())
        // The task is gone on the gateway's side: its refusal is said.
        kanban.tasks.remove(task.id)
        shadowOf(activity.contentResolver).registerInputStream(picked, "again".byteInputStream())
        pick()
        ScreenReader.waitFor(activity, "Failed to upload: no such task")
    }

    @Test
    fun aTaskModelOverrideIsSetAndABlankModelClearsItWithItsProvider() {
        val task = runBlocking { KanbanActionDispatcher().createTask("default", CreateTaskBody("Report")) as ApiSuccess }.data.task!!
        val vm = TaskDetailViewModel()
        vm.loadTask(task.id, "default")
        await("the detail") { vm.uiState.value.detail != null }
        // The model name is stored trimmed, while provider and reasoning effort are stored as
        // given.
        vm.updateModel("default", task.id, ModelOverrideForm(" gpt-5 ", "openai", "high"))
        await("the override") { vm.uiState.value.detail?.task?.model == "gpt-5" }
        assertEquals("Model override updated", vm.uiState.value.message)
        assertEquals(Triple("gpt-5", "openai", "high"), kanban.tasks.getValue(task.id).let { Triple(it.model, it.provider, it.reasoningEffort) })
        // A blank model clears the override along with its provider and effort, even though
        // provider was not blank here.
        vm.updateModel("default", task.id, ModelOverrideForm("  ", "openai", ""))
        await("the cleared override") { vm.uiState.value.detail?.task?.model == null }
        assertEquals(Triple(null, null, null), kanban.tasks.getValue(task.id).let { Triple(it.model, it.provider, it.reasoningEffort) })
        kanban.tasks.remove(task.id)
        vm.updateModel("default", task.id, ModelOverrideForm("gpt-5", "", ""))
        await("the refusal") { vm.uiState.value.message == "Failed to update model: no such task" }
    }

    @Test
    fun theTaskDetailIsLoadingUntilItArrives() {
        val task = runBlocking { KanbanActionDispatcher().createTask("default", CreateTaskBody("Report")) as ApiSuccess }.data.task!!
        val route = "GET api/plugins/kanban/boards/default/tasks/${task.id}"
        val served = gateway.routes.getValue(route)
        val answer = java.util.concurrent.CountDownLatch(1)
        // Wraps the stored handler so the detail request is held until the latch opens, or for at
        // most ten seconds.
        gateway.routes[route] = { answer.await(10, java.util.concurrent.TimeUnit.SECONDS); served(it) }
        val vm = TaskDetailViewModel()
        vm.loadTask(task.id, "default")
        // Runs the main looper for 100 ms, so loadTask has started while its answer is still held
        // back.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(vm.uiState.value.loading)
        answer.countDown()
        await("the detail") { vm.uiState.value.detail != null && !vm.uiState.value.loading }
    }

    @Test
    fun aRunningTaskIsPolledEveryThreeSecondsUntilItStops() {
        val repository = KanbanActionDispatcher()
        val task = runBlocking { repository.createTask("default", CreateTaskBody("Long job")) as ApiSuccess }.data.task!!
        runBlocking { repository.updateTask("default", task.id, com.m57.hermescontrol.data.model.UpdateTaskBody(status = "running")) }
        val route = "GET api/plugins/kanban/boards/default/tasks/${task.id}"
        val served = gateway.routes.getValue(route)
        val reads = java.util.concurrent.atomic.AtomicInteger()
        gateway.routes[route] = { reads.incrementAndGet(); served(it) }

        val vm = TaskDetailViewModel()
        vm.loadTask(task.id, "default")
        await("the running task") { vm.uiState.value.detail?.task?.status == "running" }
        // The worker finishes on the gateway's side; the next poll shows it.
        kanban.move(kanban.tasks.getValue(task.id), "done")
        await("the finished task") { vm.uiState.value.detail?.task?.status == "done" }
        assertEquals(listOf("done"), vm.uiState.value.detail!!.runs.map { it.status })
        val afterDone = reads.get()
        // At least two reads: the first load and one poll after the move.
        assertTrue("reads: $afterDone", afterDone >= 2)
        // Another 3.5 s of looper time passes; a read count that stays the same shows polling
        // stopped once the task was done.
        val until = System.currentTimeMillis() + 3_500
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        assertEquals(afterDone, reads.get())
    }

    @Test
    fun bulkMoveReportsTheTasksItCouldNotMove() {
        val vm = board()
        vm.loadBoards()
        await("the default board") { vm.uiState.value.board != null }
        vm.createTask(CreateTaskBody("Parent"))
        await("the parent") { vm.uiState.value.tasks.size == 1 }
        val parentId = vm.task("Parent").id
        vm.createTask(CreateTaskBody("Child", parent = parentId))
        await("the child") { vm.uiState.value.tasks.size == 2 }
        val childId = vm.task("Child").id

        var notMoved: Set<String>? = null
        vm.moveTasks(listOf(childId, parentId), "done") { notMoved = it }
        await("the bulk move") { notMoved != null }
        assertEquals(setOf(childId), notMoved)
        // The message gives the moved and failed counts followed by the gateway's reason.
        assertEquals("Moved 1 tasks, 1 failed: blocked by parent(s) not done: ($parentId, status=todo)", vm.uiState.value.message)

        // Archived together: the ones the gateway doesn't know stay selected.
        var notArchived: Set<String>? = null
        vm.archiveTasks(listOf(childId, "t999")) { notArchived = it }
        await("the bulk archive") { notArchived != null }
        assertEquals(setOf("t999"), notArchived)
        assertEquals("Archived 1 tasks, 1 failed: no such task", vm.uiState.value.message)
        await("the board reloaded") { vm.uiState.value.tasks.map { it.id } == listOf(parentId) }
        assertTrue(kanban.tasks.getValue(childId).archived)
    }

    @Test
    fun anInvalidBoardSlugIsNotRequested() {
        val vm = board()
        // The name has a space and capital letters, so it fails the slug check and no board is
        // selected.
        vm.selectBoard("Team Board")
        assertEquals("Invalid board slug: Team Board", vm.uiState.value.message)
        assertNull(vm.selectedBoardId)
        assertTrue(SlugValidator.isValidSlug("a-b_1"))
        assertTrue(SlugValidator.isValidSlug("default"))
        // Hyphens and underscores are allowed inside a slug; a leading hyphen, a capital letter,
        // blank or null are refused.
        assertFalse(SlugValidator.isValidSlug("-ab"))
        assertFalse(SlugValidator.isValidSlug("Ab"))
        assertFalse(SlugValidator.isValidSlug(" "))
        assertFalse(SlugValidator.isValidSlug(null))
    }

    @Test
    fun blockingParentsAreReadFromBothFormsOfA409Only() {
        // In the parenthesized form, each "(id, status=...)" pair gives one id and its status, in
        // order.
        assertEquals(
            BlockedParents(listOf("t1", "t2"), listOf("todo", "running")),
            KanbanViewModel.blockedParents(HttpError(409, "blocked by parent(s) not done: (t1, status=todo), (t2, status=running)")),
        )
        // In the dependency form, "id (status)" is read and the text after the semicolon is
        // ignored.
        assertEquals(
            BlockedParents(listOf("t3"), listOf("blocked")),
            KanbanViewModel.blockedParents(HttpError(409, "unsatisfied parent dependencies: t3 (blocked); retry later")),
        )
        assertNull(KanbanViewModel.blockedParents(HttpError(409, "conflict")))
        // The same text with a status other than 409 gives null, so only conflicts are parsed.
        assertNull(KanbanViewModel.blockedParents(HttpError(400, "blocked by parent(s) not done: (t1, status=todo)")))
    }

    @Test
    fun taskDetailShowsCommentsAndLogAndDownloadsAnAttachment() {
        val repository = KanbanActionDispatcher()
        val task = runBlocking { repository.createTask("default", CreateTaskBody("Report")) as ApiSuccess }.data.task!!
        runBlocking {
            repository.updateTask("default", task.id, com.m57.hermescontrol.data.model.UpdateTaskBody(comment = "first"))
            repository.updateTask("default", task.id, com.m57.hermescontrol.data.model.UpdateTaskBody(status = "running"))
            // The attachment's content is sent Base64-encoded.
            val upload = repository.uploadAttachment("default", task.id, AttachmentUploadBody("notes.txt", "text/plain", Base64.getEncoder().encodeToString("hello".toByteArray())))
            assertTrue("$upload", upload is ApiSuccess)
        }

        val vm = TaskDetailViewModel()
        vm.loadTask(task.id, "default")
        // Both the detail and the worker log have to arrive before the checks.
        await("the detail") { vm.uiState.value.detail != null && vm.uiState.value.workerLog != null }
        val detail = vm.uiState.value.detail!!
        assertEquals("running", detail.task.status)
        assertEquals(listOf("first"), detail.comments.map { it.body })
        assertEquals(listOf("notes.txt"), detail.attachments!!.map { it.name })
        assertEquals("status: running\n", vm.uiState.value.workerLog)

        val dir = Files.createTempDirectory("kanban").toFile()
        val resources = RuntimeEnvironment.getApplication().resources
        // AttachmentTarget pairs the attachment with the folder it is written into.
        vm.downloadAttachment("default", task.id, AttachmentTarget(detail.attachments!!.single(), dir), resources)
        await("the download") { vm.uiState.value.downloadedPath != null }
        // downloadedPath points at the file that was written.
        assertEquals("hello", java.io.File(vm.uiState.value.downloadedPath!!).readText())
        // A file where the folder should be can't be written: the code's attachment error; a gone
        // attachment gets the gateway's message as it is.
        val notAFolder = java.io.File(dir, "hello").apply { writeText("x") }
        vm.downloadAttachment("default", task.id, AttachmentTarget(detail.attachments!!.single(), notAFolder), resources)
        await("the failed write") { vm.uiState.value.message != null }
        assertTrue(vm.uiState.value.message, vm.uiState.value.message!!.startsWith("Attachment error: "))
        vm.downloadAttachment("default", task.id, AttachmentTarget(detail.attachments!!.single().copy(id = "a999"), dir), resources)
        await("the failed download") { vm.uiState.value.message == "not found" }

        // A missing task leaves the detail empty.
        val missing = TaskDetailViewModel()
        missing.loadTask("t999", "default")
        await("the load") { !missing.uiState.value.loading }
        // The sleep and a looper pass let any late update land before checking that detail stays
        // null.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertNull(missing.uiState.value.detail)
    }
}

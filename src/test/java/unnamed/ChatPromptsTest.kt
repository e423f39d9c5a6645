/*
 * Checks that gateway prompts for a sudo password, a secret and vault steps show up in ChatState,
 * and that each respondTo call sends its answer and clears the prompt. The setup connects the
 * socket, makes the view model and waits for a session id before any test sends input. The prompts
 * object keeps what the gateway received, so each test checks both the chat replies and the stored
 * answers.
 */
package unnamed

import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.PromptsStandIn
import gateway.serveChat
import gateway.servePrompts
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sudo password, secret and vault prompts answered through the app's chat view model against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatPromptsTest : AppSocketTest() {
    /**
     * Holds the answers, secrets and saved logins the gateway got, and lets a test shorten how
     * long a prompt waits for an answer.
     */
    private lateinit var prompts: PromptsStandIn
    private lateinit var vm: ChatViewModel

    @Before
    fun start() {
        startApp()
        gateway.serveChat()
        prompts = gateway.servePrompts()
        connect()
        vm = ChatViewModel(socket)
        vm.startNewSession()
        await { it.sessionId != null }
    }

    /**
     * Suspends on uiState until the test passes, failing after 20 000 ms.
     */
    private fun await(test: (ChatState) -> Boolean): ChatState = runBlocking { withTimeout(20_000) { vm.uiState.first(test) } }
    /**
     * Only finished assistant messages count, so a reply still streaming is never compared.
     */
    private fun replies(s: ChatState) = s.messages.filter { it.role == MessageRole.ASSISTANT && !it.isStreaming }.map { it.content }

    @Test
    fun sudoPasswordAndSecretAreAskedAndAnsweredInChat() {
        ChatViewModel.handleInput(vm, "sudo apt update")
        await { it.sudoPrompt != null }
        // A blank answer is not sent: the prompt stays.
        assertFalse(vm.respondToSudo("  "))
        assertNotNull(vm.uiState.value.sudoPrompt)
        // A non-blank answer is accepted, and the gateway runs the command and replies.
        vm.respondToSudo("opensesame")
        await { replies(it) == listOf("Ran `apt update` as root.") }
        ChatViewModel.handleInput(vm, "secret API_KEY")
        val secret = await { it.secretPrompt != null }.secretPrompt!!
        assertEquals("API_KEY" to "Enter API_KEY", secret.envVar to secret.prompt)
        vm.respondToSecret("abc123")
        val state = await { replies(it).size == 2 }
        // abc123 has six characters; the reply gives the length, not the value.
        assertEquals("API_KEY is set (6 characters).", replies(state)[1])
        assertEquals(mapOf("API_KEY" to "abc123"), prompts.secrets)
        // Answers are recorded in the order given: sudo first, then the secret.
        assertEquals(listOf("sudo", "secret"), prompts.answers.map { it.first })
        assertEquals(null to null, state.sudoPrompt to state.secretPrompt)
    }

    @Test
    fun vaultUnlockCodeAndSaveLoginAreAnsweredInChat() {
        ChatViewModel.handleInput(vm, "unlock vault")
        assertEquals("KeePass", await { it.vaultUnlockPrompt != null }.vaultUnlockPrompt!!.displayName)
        vm.respondToVaultUnlock("vaultpass")
        // Each step waits for its reply before the next input, so no two prompts are open at once.
        await { replies(it).size == 1 }
        ChatViewModel.handleInput(vm, "code example.org")
        assertEquals("sent by SMS", await { it.vaultCodePrompt != null }.vaultCodePrompt!!.hint)
        vm.respondToVaultCode("123456")
        await { replies(it).size == 2 }
        ChatViewModel.handleInput(vm, "save login example.org")
        assertEquals("https://example.org", await { it.vaultSaveLoginPrompt != null }.vaultSaveLoginPrompt!!.origin)
        // True accepts saving the login, which the gateway records in savedLogins.
        vm.respondToVaultSaveLogin(true)
        val state = await { replies(it).size == 3 }
        assertEquals(listOf("Vault unlocked.", "Signed in to example.org with code 123456.", "Login for example.org saved."), replies(state))
        assertEquals(listOf("example.org"), prompts.savedLogins)
    }

    @Test
    fun anUnansweredPromptExpiresWhenTheGatewayWithdrawsIt() {
        // With 500 ms to answer, the gateway withdraws the prompt by itself.
        prompts.answerTimeoutMs = 500
        ChatViewModel.handleInput(vm, "sudo reboot")
        await { it.sudoPrompt != null }
        // Withdrawal clears sudoPrompt, and the command ends with one reply.
        val state = await { it.sudoPrompt == null && replies(it).size == 1 }
        assertEquals("sudo: no password given", replies(state).single())
        // Too late: the expired prompt has nothing left to answer.
        assertFalse(vm.respondToSudo("opensesame"))
    }
}

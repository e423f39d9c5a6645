/*
 * Renders a chat reply end to end. A ChatViewModel on an app socket connected to GatewayStandIn
 * sends a Markdown prompt. Once the reply has finished streaming, the Chat composable is set on a
 * Robolectric activity, and the texts on screen are read through ScreenReader's semantics nodes.
 * The second test lays out TeX alone with MathText.layout, checking the flattened text, the
 * baseline shifts and the error form of a formula the parser rejects.
 */
package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.m57.hermescontrol.Chat
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.ScreenReader
import com.m57.hermescontrol.data.ws.SocketManager
import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.GatewayStandIn
import gateway.serveChat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLooper

/** An agent's reply in Markdown with TeX math, shown rendered on the chat screen (its link opens with ACTION_VIEW); the math rules and a malformed formula's error form. */
@RunWith(RobolectricTestRunner::class)
class MessageRenderingTest {
    /**
     * Styles of every span that covers the whole first occurrence of part.
     */
    private fun AnnotatedString.stylesOver(part: String) = text.indexOf(part).let { at -> spanStyles.filter { it.start <= at && it.end >= at + part.length }.map { it.item } }

    // A tall screen, so that the chat's list shows both messages below its panels.
    @Test
    @Config(qualifiers = "h2000dp")
    fun aReplyInMarkdownWithMathShowsRenderedOnTheChatScreen() {
        // IO scope for the socket, cancelled in finally along with closing the gateway.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val gateway = GatewayStandIn()
        try {
            runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
            startGatewayForApp(gateway)
            // Chat routes are added after the app is attached and before the socket connects.
            gateway.serveChat()
            val socket = connectAppSocket(gateway, scope)
            val vm = ChatViewModel(socket)
            vm.startNewSession()
            // Waits up to 20 s for the new session's id before sending.
            runBlocking { withTimeout(20_000) { vm.uiState.first { it.sessionId != null } } }
            // The stand-in replies with the prompt's words reversed.
            ChatViewModel.handleInput(vm, "[docs](https://ex.org/d) \$\\frac{a}{b}+x^2\$ `c*d` **bold**")
            // The reply is complete once sending has ended and an assistant message is no longer
            // streaming.
            runBlocking { withTimeout(20_000) { vm.uiState.first { s -> !s.isSending && s.messages.any { it.role == MessageRole.ASSISTANT && !it.isStreaming } } } }

            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            activity.setContent { Chat(vm) }
            // Idling the main looper lets composition run before the semantics nodes are read.
            ShadowLooper.idleMainLooper()
            // Gathers every Text value from all nodes; one node can carry several.
            val shown = ScreenReader.nodes(activity).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            val reply = shown.first { it.text.startsWith("Echo") }
            // Reversed words: bold, c*d, the formula, docs; the markers are gone, the fraction
            // shows as a/b and x^2 as x with a raised 2.
            assertEquals("Echo (4 words): bold c*d a/b+x2 docs", reply.text)
            assertTrue(reply.stylesOver("bold").any { it.fontWeight == FontWeight.Bold })
            assertTrue(reply.stylesOver("c*d").any { it.fontFamily == FontFamily.Monospace })
            assertTrue(reply.stylesOver("2").any { it.baselineShift == BaselineShift.Superscript })
            assertEquals(listOf("https://ex.org/d"), reply.getLinkAnnotations(0, reply.length).map { (it.item as LinkAnnotation.Url).url })
            // The link opens with ACTION_VIEW.
            val replyNode = ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == reply.text } == true }
            // Of the reply node's children, exactly one has a click action, the link's; invoking
            // it starts an activity that the Robolectric shadow records.
            replyNode.children.single { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
            val opened = Shadows.shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "https://ex.org/d", opened.action to opened.dataString)
            // The user's own message stays as typed.
            assertTrue(shown.any { it.text == "[docs](https://ex.org/d) \$\\frac{a}{b}+x^2\$ `c*d` **bold**" })
        } finally {
            gateway.close()
            scope.cancel()
        }
    }

    @Test
    fun mathScriptsRootsAndOperatorsAndAMalformedFormula() {
        // \sqrt[3]{y} lays out as a raised 3, the radical sign and y; scripts stay inline with a
        // baseline shift, so x_1 gives x1 and \sum_{i}^{n} gives the sum sign followed by in.
        val out = MathText.layout("\\sqrt[3]{y}+x_1+\\sum_{i}^{n}\\alpha", Color.Red)
        assertEquals("3\u221ay+x1+\u2211in\u03b1", out.text)
        // stylesOver takes the first occurrence: 3 is the root index, 1 the subscript and n the
        // upper limit.
        assertTrue(out.stylesOver("3").any { it.baselineShift == BaselineShift.Superscript })
        assertTrue(out.stylesOver("1").any { it.baselineShift == BaselineShift.Subscript })
        assertTrue(out.stylesOver("n").any { it.baselineShift == BaselineShift.Superscript })

        // A formula the parser finds fault with shows as its source in the error colour, with the parser's message.
        val bad = MathText.layout("x^a^b", Color.Red)
        assertEquals("x^a^b (Double superscript)", bad.text)
        assertTrue(bad.stylesOver("x^a^b").any { it.color == Color.Red })
    }
}

/*
 * Reads and drives an activity's Compose UI through its semantics: it finds every ViewRootForTest
 * under the window's decor view, walks each root's unmerged semantics tree and matches nodes by
 * their Text. waitFor and waitUntil poll the shown texts while running the Robolectric UI thread,
 * so callers can wait out recompositions and background work. click, type and clickIn first wait
 * for their text, then climb from the matched node to the nearest node holding the needed action,
 * invoke it and run the UI thread's tasks once.
 */
package com.m57.hermescontrol

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.robolectric.shadows.ShadowLooper

/** Test helper: the texts that an activity's Compose content shows, waiting for and clicking them, and a PNG of its window. */
object ScreenReader {
    /**
     * Gathers texts in tree order; every entry of a node's Text list counts, and EditableText is
     * included so a field's typed content counts as shown.
     */
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.children.forEach(::walk)
        }
        // Unmerged trees are walked, so texts inside a merged button still appear as separate
        // nodes.
        roots(activity.window.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /**
     * Depth-first over the view hierarchy, stopping at the first ViewRootForTest on each branch.
     */
    private fun roots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Draws the decor view at its current size, so the view must already be laid out: createBitmap
     * throws on a zero width or height.
     */
    fun savePng(activity: Activity, file: File): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 does not change the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Every semantics node the activity's Compose content shows. */
    fun nodes(activity: Activity): List<SemanticsNode> {
        fun roots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        val out = ArrayList<SemanticsNode>()
        // Pre-order, so a parent comes before its children and first { } in the callers finds the
        // outermost match.
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        roots(activity.window.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    fun waitFor(activity: Activity, text: String) = waitUntil(activity, "no \"$text\"") { text in it }

    /** Runs the main looper until the screen's texts pass [test]; [failure] says what was missing. */
    fun waitUntil(activity: Activity, failure: String, test: (List<String>) -> Boolean) {
        // The deadline is wall-clock; each round runs all UI-thread tasks, delayed ones included,
        // then sleeps 10 ms so work on other threads can post back.
        val deadline = System.currentTimeMillis() + 15_000
        while (!test(ScreenReader.texts(activity))) {
            // The message reads the texts again, so it shows the screen as it was at the timeout.
            check(System.currentTimeMillis() < deadline) { "$failure in ${ScreenReader.texts(activity)}" }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(10)
        }
    }

    /** Clicks the clickable node that holds [text] (itself or its parent). */
    fun click(activity: Activity, text: String) {
        waitFor(activity, text)
        // Only the node's own Text is matched, not EditableText; when the text is shown twice, the
        // first node in tree order wins.
        var node: SemanticsNode? = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        // Climbs to the nearest ancestor with a click action; with none, node ends null and the !!
        // below throws.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }

    /** Types [text] into the field that shows [label] (itself or its parent). */
    fun type(activity: Activity, label: String, text: String) {
        waitFor(activity, label)
        var node: SemanticsNode? = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
        // The same climb, but for a node that accepts SetText, so a label inside a text field
        // leads to the field itself.
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        node!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }

    /** Clicks the button [button] inside the row or card (the parent) of the text [owner]. */
    fun clickIn(activity: Activity, owner: String, button: String) {
        waitFor(activity, owner)
        // The container is the direct parent of the owner's node, so a button with the same text
        // elsewhere on the screen is not reached.
        val container = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == owner } == true }.parent!!
        // Depth-first in pre-order; the first node whose Text holds the button's text wins.
        fun find(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == button } == true) n else n.children.firstNotNullOfOrNull(::find)
        var node = find(container)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }
}

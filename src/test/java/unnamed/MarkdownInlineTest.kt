/*
 * Checks MarkdownInline.parseInline, which turns one line of Markdown into an AnnotatedString with
 * the markers removed, and lays styles, link annotations and search highlights over the remaining
 * text. Each case parses through the parse helper with fixed colours and inspects the span styles
 * that cover a given substring.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MarkdownInlineTest {
    /**
     * Colours are passed as the packed Long of Compose Color.value, the form RenderStyle and
     * parseInline take here.
     */
    private val text = Color.Black.value.toLong()
    private val link = Color.Blue.value.toLong()
    /**
     * Cyan and White are the highlight pair the search test looks for.
     */
    private val colors = RenderStyle(
        Color.Yellow.value.toLong(), Color.Black.value.toLong(), Color.Cyan.value.toLong(), Color.White.value.toLong(),
        Color.Magenta.value.toLong(),
    )

    /**
     * Every call passes the same colours and false for both flags; only the Markdown and the
     * search query vary.
     */
    private fun parse(md: String, query: String = "") = MarkdownInline.parseInline(md, text, query, false, link, colors, false)

    /**
     * Returns the styles of every span that covers the whole first occurrence of part; spans that
     * cover only some of it are left out.
     */
    private fun AnnotatedString.stylesOver(part: String): List<SpanStyle> {
        val start = this.text.indexOf(part)
        return spanStyles.filter { it.start <= start && it.end >= start + part.length }.map { it.item }
    }

    @Test
    fun boldItalicCodeAndLinkBecomeStyledSpans() {
        val out = parse("a **bold** and *it* with `x*y` see [the docs](https://ex.org/d) or https://ex.org/raw.")
        assertEquals("a bold and it with x*y see the docs or https://ex.org/raw.", out.text)

        assertTrue(out.stylesOver("bold").any { it.fontWeight == FontWeight.Bold })
        assertTrue(out.stylesOver("it ").none { it.fontWeight == FontWeight.Bold })
        assertTrue(out.stylesOver("it").any { it.fontStyle == FontStyle.Italic })

        // Markers inside a code span stay literal: monospace, no italics.
        val code = out.stylesOver("x*y")
        // The code span's background is a faint tint, its alpha between 0.07 and 0.09.
        assertTrue(code.any { it.fontFamily == FontFamily.Monospace && it.background.alpha in 0.07f..0.09f })
        assertTrue(code.none { it.fontStyle == FontStyle.Italic })

        val label = out.stylesOver("the docs")
        assertTrue(label.any { it.color.toArgb() == Color.Blue.toArgb() && it.textDecoration == TextDecoration.Underline })
        // Each link annotation is paired with the text it covers, so both the labelled link and
        // the bare URL are checked with their extents.
        val links = out.getLinkAnnotations(0, out.length).map { (it.item as LinkAnnotation.Url).url to out.text.substring(it.start, it.end) }
        // The bare URL stops before the sentence's full stop.
        assertEquals(listOf("https://ex.org/d" to "the docs", "https://ex.org/raw" to "https://ex.org/raw"), links)
    }

    @Test
    fun unclosedMarkersStayLiteralAndSearchMatchesAreHighlighted() {
        assertEquals("**open and `tick", parse("**open and `tick").text)
        assertTrue(parse("**open").spanStyles.isEmpty())

        // In the light theme the pair's first colour is the highlight background, its second the text colour.
        val out = parse("Find the cat, CAT", query = "cat")
        // Only spans with both the highlight background and the highlight text colour count; they
        // cover each match of the query, whatever its case.
        val marked = out.spanStyles.filter { it.item.background == Color.Cyan && it.item.color == Color.White }.map { out.text.substring(it.start, it.end) }
        assertEquals(listOf("cat", "CAT"), marked)
    }
}

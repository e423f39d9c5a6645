package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MarkdownParserTest {
    @Test
    fun inlineMathIsSplitOutOfTextButNotOutOfCode() {
        assertEquals(
            listOf(TextSegment("a "), MathSegment("x^2"), TextSegment(" b `\$c\$` "), MathSegment("y"), TextSegment(" costs \$5")),
            MarkdownParser.splitInline("a \$x^2\$ b `\$c\$` \\(y\\) costs \$5"),
        )
        assertEquals(listOf(TextSegment("price \\\$3\$")), MarkdownParser.splitInline("price \\\$3\$"))
    }

    @Test
    fun codeFencesNeedThreeMarksAndNoBacktickInTheInfo() {
        assertEquals(CodeFence('`', 3, "kotlin"), MarkdownParser.parseCodeFence("  ```kotlin "))
        assertEquals(CodeFence('~', 4, null), MarkdownParser.parseCodeFence("~~~~"))
        assertNull(MarkdownParser.parseCodeFence("``x"))
        assertNull(MarkdownParser.parseCodeFence("```a`b"))
    }

    @Test
    fun displayMathOnOneOrSeveralLines() {
        val lines = listOf("\$\$", "a+b", "\$\$", "\\[x\\]", "\$\$", "open")
        assertEquals(kotlin.Pair(MathBlock("a+b"), 3), MarkdownParser.parseMathBlockAt(0, lines))
        assertEquals(kotlin.Pair(MathBlock("x"), 4), MarkdownParser.parseMathBlockAt(3, lines))
        assertNull(MarkdownParser.parseMathBlockAt(4, lines))
    }

    @Test
    fun blockMarkers() {
        assertTrue(MarkdownParser.isHorizontalRule(" *** "))
        assertFalse(MarkdownParser.isHorizontalRule("-*-"))
        assertTrue(MarkdownParser.isAtxHeading("## Title"))
        assertFalse(MarkdownParser.isAtxHeading("#Title"))
        assertEquals(6, MarkdownParser.measureIndent(" \t  "))
    }
}

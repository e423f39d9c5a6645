/*
 * Checks CssTokenizer's two public pieces: readToken, which pulls one token per call from a shared
 * ParsableByteArray cursor, and UNIT_PATTERN, which splits a CSS length into its number and unit.
 */
package unnamed

import androidx.media3.common.util.ParsableByteArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CssTokenizerTest {
    /**
     * Calls readToken until it returns null; the same cursor and StringBuilder go to every call,
     * so the read position carries over from one token to the next.
     */
    private fun tokens(css: String): List<String> {
        val cursor = ParsableByteArray(css.toByteArray())
        val sb = StringBuilder()
        return generateSequence { CssTokenizer.readToken(cursor, sb) }.toList()
    }

    @Test
    fun tokensSkipWhitespaceAndComments() {
        // A comment left open at the end gives no token, and the space before the colon doesn't
        // join it to the property name.
        assertEquals(listOf("p", "{", "font-size", ":", "1.5em", ";", "}"), tokens(" p /* a */{\n font-size :1.5em;}/* open"))
        // Input of only whitespace and a comment gives null on the first call.
        assertNull(CssTokenizer.readToken(ParsableByteArray("  /* only */ ".toByteArray()), StringBuilder()))
    }

    @Test
    fun lengthsSplitIntoNumberAndUnit() {
        val m = CssTokenizer.UNIT_PATTERN.matcher(".5px")
        assertTrue(m.matches())
        assertEquals(".5" to "px", m.group(1) to m.group(2))
        // A dot with no digit after it doesn't match, and neither does the unit pt.
        assertFalse(CssTokenizer.UNIT_PATTERN.matcher("1.em").matches())
        assertFalse(CssTokenizer.UNIT_PATTERN.matcher("12pt").matches())
    }
}

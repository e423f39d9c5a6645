package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em

// Not from the first commit: the plainest drawing of TeX math in a message. The first commit's math
// layout (ChatUiUtils layoutMath…, IndexColumn, CurveRenderer) is out of the build and the tree has
// no lexer, so this splits a formula into the parser's tokens, parses it with MathTokenizer and
// writes its nodes as styled text: scripts raised or lowered and smaller, fractions as (a)/(b),
// roots with √, matrices row by row inside their delimiters.
object MathText {
    /**
     * The parser's tokens of [formula]: \name or \x is a control sequence, \begin{x} and \end{x}
     * open and close environments, \\ is a row break, braces, brackets, ^, _, ' and & are their own
     * tokens, a space is white space, every other character a text token; an end token closes it.
     */
    fun tokens(formula: String): List<Token> {
        val tokens = ArrayList<Token>()
        var i = 0
        while (i < formula.length) {
            val c = formula[i]
            val start = i
            i++
            if (c == '\\') {
                if (i < formula.length && formula[i] == '\\') {
                    i++
                    tokens += LineBreakToken(SourceRange(start, i))
                    continue
                }
                val nameStart = i
                while (i < formula.length && formula[i].isLetter()) i++
                if (i == nameStart && i < formula.length) i++
                val name = formula.substring(nameStart, i)
                val close = if (i < formula.length && formula[i] == '{') formula.indexOf('}', i) else -1
                if ((name == "begin" || name == "end") && close != -1) {
                    val env = formula.substring(i + 1, close)
                    i = close + 1
                    tokens += if (name == "begin") BeginToken(env, SourceRange(start, i)) else EndToken(env, SourceRange(start, i))
                    continue
                }
                tokens += CommandToken(name, SourceRange(start, i), true, false)
                continue
            }
            val range = SourceRange(start, i)
            tokens += when (c) {
                '{' -> BraceOpenToken(range)
                '}' -> BraceCloseToken(range)
                '[' -> BracketOpenToken(range)
                ']' -> BracketCloseToken(range)
                '^' -> SuperscriptToken(range)
                '_' -> SubscriptToken(range)
                '\'' -> PrimeToken(range)
                '&' -> AlignmentToken(range)
                ' ' -> WhitespaceToken(range)
                else -> TextToken(c.toString(), range, false)
            }
        }
        tokens += EofToken(SourceRange(formula.length, formula.length))
        return tokens
    }

    /** [expression] drawn as text; a formula the parser finds fault with shows as its source in [errorColor], with the parser's message. */
    fun layout(expression: String, errorColor: Color): AnnotatedString {
        val parser = MathTokenizer(0, tokens(expression))
        val problem = try {
            val nodes = parser.parseUntil { false }
            if (parser.errors.isEmpty()) return buildAnnotatedString { withStyle(SpanStyle(fontFamily = androidx.compose.ui.text.font.FontFamily.Serif)) { nodes(nodes) } }
            (parser.errors[0] as ParseIssue).message
        } catch (e: Exception) {
            e.message ?: e.toString()
        }
        return buildAnnotatedString { withStyle(SpanStyle(color = errorColor)) { append("$expression ($problem)") } }
    }

    private fun AnnotatedString.Builder.nodes(items: List<*>) = items.forEach { node(it as MathNode?) }

    private fun AnnotatedString.Builder.script(node: MathNode?, shift: BaselineShift) {
        if (node != null) withStyle(SpanStyle(fontSize = 0.7.em, baselineShift = shift)) { node(node) }
    }

    /** A fraction's or root's part, in parentheses when it is longer than one character. */
    private fun AnnotatedString.Builder.part(node: MathNode) {
        val text = buildAnnotatedString { node(node) }
        if (text.length > 1) { append("("); append(text); append(")") } else append(text)
    }

    private fun delimiters(delimiter: Delimiter) = when (delimiter) {
        Delimiter.PLAIN -> "" to ""
        Delimiter.PAREN -> "(" to ")"
        Delimiter.BRACKET -> "[" to "]"
        Delimiter.BRACE -> "{" to "}"
        Delimiter.VBAR -> "|" to "|"
        Delimiter.DOUBLE_VBAR -> "‖" to "‖"
    }

    private fun AnnotatedString.Builder.node(node: MathNode?) {
        when (node) {
            null -> {}
            is TextNode -> append(node.text)
            is SymbolNode -> append(node.symbol)
            is OperatorNameNode -> append(node.name)
            is CommandText -> append(node.text)
            is WordsNode -> if (node.children.isEmpty()) append(node.text) else nodes(node.children)
            is DelimiterNode -> append(node.delimiter.removePrefix("."))
            is Superscript -> { node(node.base); script(node.script, BaselineShift.Superscript) }
            is Subscript -> { node(node.base); script(node.script, BaselineShift.Subscript) }
            is OperatorNode -> { append(node.name); script(node.sub, BaselineShift.Subscript); script(node.sup, BaselineShift.Superscript) }
            is FractionNode -> { part(node.numerator); append("/"); part(node.denominator) }
            is OptionalNode -> { script(node.index, BaselineShift.Superscript); append("√"); part(node.radicand) }
            is DelimitedNode -> { append(node.left.removePrefix(".")); nodes(node.items); append(node.right.removePrefix(".")) }
            is MatrixNode -> {
                val (open, close) = delimiters(node.delimiter)
                append(open)
                node.rows.forEachIndexed { r, row ->
                    if (r > 0) append("; ")
                    (row as List<*>).forEachIndexed { c, cell -> if (c > 0) append(" "); node(cell as MathNode?) }
                }
                append(close)
            }
            else -> nodes(node.children())
        }
    }
}

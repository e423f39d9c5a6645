package unnamed

// The blocks and inline segments that MarkdownParser makes of a message and the renderer draws.

interface MarkdownBlock

/** A block that shows media rather than text. */
interface MediaBlock : MarkdownBlock

data class FencedCode(@JvmField val code: String, @JvmField val language: String?) : MarkdownBlock
data class Blockquote(@JvmField val text: String) : MarkdownBlock
data class Heading(@JvmField val level: Int, @JvmField val text: String) : MarkdownBlock
data class Paragraph(@JvmField val text: String) : MarkdownBlock
object HorizontalRule : MarkdownBlock
data class MathBlock(@JvmField val expression: String) : MarkdownBlock
data class LinkReference(@JvmField val url: String, @JvmField val altText: String) : MediaBlock
data class Definition(@JvmField val term: String, @JvmField val descriptions: List<String>)
data class DefinitionList(@JvmField val definitions: List<Definition>) : MarkdownBlock
data class LinkDefinition(@JvmField val key: String, @JvmField val url: String)
data class LinkDefinitionList(@JvmField val definitions: List<LinkDefinition>) : MarkdownBlock
data class ListItem(@JvmField val text: String, @JvmField val sub: String, @JvmField val level: Int) : MarkdownBlock
data class OrderedItem(@JvmField val number: Int, @JvmField val level: Int, @JvmField val text: String, @JvmField val sub: String) : MarkdownBlock
data class TaskItem(@JvmField val level: Int, @JvmField val text: String, @JvmField val sub: String, @JvmField val checked: Boolean) : MarkdownBlock

enum class TableAlignment { LEFT, CENTER, RIGHT }

/** An opening code fence: its character, its length and the info string after it. */
data class CodeFence(@JvmField val fenceChar: Char, @JvmField val fenceLength: Int, @JvmField val info: String?)

/** A link reference definition `[key]: value` collected while parsing. */
data class ReferenceEntry(@JvmField val key: String, @JvmField val value: String)

/** List lines before nesting: a task line `- [x] text` and a numbered line `1. text`. */
data class TaskEntry(@JvmField val text: String, @JvmField val indent: Int, @JvmField val checked: Boolean) : CountedList {
    @JvmField val continuationLines: MutableList<String> = ArrayList()
    override fun items(): MutableList<String> = continuationLines
    override fun count(): Int = indent
}

data class OrderedEntry(@JvmField val text: String, @JvmField val indent: Int, @JvmField val number: Int) : CountedList {
    @JvmField val continuationLines: MutableList<String> = ArrayList()
    override fun items(): MutableList<String> = continuationLines
    override fun count(): Int = indent
}

/** Pieces of a line: plain text, or inline math. */
data class TextSegment(@JvmField val text: String)
data class MathSegment(@JvmField val expression: String)

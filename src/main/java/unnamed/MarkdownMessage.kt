package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Not from the first commit: the plainest renderer of a message's Markdown, in place of
// MarkdownRenderer.renderMarkdown (out of the build: its block composables are missing and its
// Compose calls are mangled). It walks the blocks that MarkdownParser makes, draws inline Markdown
// with MarkdownInline.parseInline and `$…$` math with MathText.

/**
 * The blocks of [content] as MarkdownParser.parseBlocks makes them. The parser's definition, list
 * and media patterns are hidden in the first commit (blank), and with them parseBlocks fails on any
 * line; the message is then one paragraph.
 */
@Suppress("UNCHECKED_CAST")
fun markdownBlocks(content: String): List<MarkdownBlock> =
    try {
        MarkdownParser.parseBlocks(content) as List<MarkdownBlock>
    } catch (e: IndexOutOfBoundsException) {
        listOf(Paragraph(content))
    }

/** [text]'s inline Markdown and math as styled text: the parser's text pieces through parseInline, its math pieces through MathText. */
fun inlineMarkdown(text: String, textColor: Color, linkColor: Color, style: RenderStyle, errorColor: Color): AnnotatedString = buildAnnotatedString {
    for (segment in MarkdownParser.splitInline(text)) {
        when (segment) {
            is TextSegment -> append(MarkdownInline.parseInline(segment.text, textColor.value.toLong(), "", false, linkColor.value.toLong(), style, false))
            is MathSegment -> append(MathText.layout(segment.expression, errorColor))
        }
    }
}

/** A message's Markdown: one element per block, full width. */
@Composable
fun MarkdownMessage(content: String, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    val style = RenderStyle(
        colors.primaryContainer.value.toLong(), colors.onPrimaryContainer.value.toLong(),
        colors.primaryContainer.value.toLong(), colors.onPrimaryContainer.value.toLong(), colors.tertiaryContainer.value.toLong(),
    )
    fun inline(text: String) = inlineMarkdown(text, colors.onSurface, colors.primary, style, colors.error)
    val blocks = remember(content) { markdownBlocks(content) }
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        for (block in blocks) {
            when (block) {
                is Heading -> Text(inline(block.text), style = when (block.level) { 1 -> MaterialTheme.typography.titleLarge; 2 -> MaterialTheme.typography.titleMedium; else -> MaterialTheme.typography.titleSmall })
                is Paragraph -> Text(inline(block.text))
                is Blockquote -> Text(inline(block.text), Modifier.padding(start = 8.dp), fontStyle = FontStyle.Italic)
                is FencedCode -> Text(block.code, fontFamily = FontFamily.Monospace)
                // Math blocks at 18sp with 6 units of vertical padding, as MarkdownRenderer has them.
                is MathBlock -> Text(MathText.layout(block.expression, colors.error), Modifier.padding(vertical = 6.dp), fontSize = 18.sp)
                is HorizontalRule -> HorizontalDivider(Modifier.padding(vertical = 8.dp), color = colors.onSurface.copy(alpha = 0.25f))
                // 16 per nesting level; the bullet glyph cycles with the level.
                is ListItem -> Text(inline(listOf("\u2022", "\u25e6", "\u25aa")[block.level % 3] + "\u00a0\u00a0" + block.text), Modifier.padding(start = (block.level * 16).dp))
                is OrderedItem -> Text(inline("${block.number}.\u00a0" + block.text), Modifier.padding(start = (block.level * 16).dp))
                is TaskItem -> Text(inline((if (block.checked) "\u2611" else "\u2610") + "\u00a0" + block.text), Modifier.padding(start = (block.level * 16).dp))
                is MarkdownTable -> (listOf(block.header) + block.rows).forEach { row -> Text(inline((row as List<*>).joinToString(" | "))) }
                is DefinitionList -> block.definitions.forEach { Text(inline(it.term)); it.descriptions.forEach { d -> Text(inline(d), Modifier.padding(start = 16.dp)) } }
                is VideoEmbed -> Text(inline("\u25b6 [${block.alt.ifEmpty { block.uri }}](${block.uri})"))
                is LinkReference -> Text(inline("[${block.altText.ifEmpty { block.url }}](${block.url})"))
                else -> {}
            }
        }
    }
}

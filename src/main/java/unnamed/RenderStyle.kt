package unnamed

// Not from the first commit: the app's colour set that MarkdownInline.parseInline draws with,
// written from its uses there (packed Color values). For a search match, the theme's first colour
// is the highlight background and its second the highlight text colour; highlightColor is the
// background of ==marked== text.
data class RenderStyle(
    @JvmField val darkColor: Long,
    @JvmField val darkBackground: Long,
    @JvmField val lightColor: Long,
    @JvmField val lightBackground: Long,
    @JvmField val highlightColor: Long,
)

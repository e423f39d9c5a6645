package unnamed

// The lambdas of MediaTagParser.extractMediaFiles, missing from the first commit: each MEDIA:
// directive of a reply becomes a media file (its path, and its place in the reply once the
// directives are stripped), a path named twice only once.

/** A file a reply names with a MEDIA: directive: its [path], and [offset], where it stood in the stripped text. */
data class MediaFile(@JvmField val path: String, @JvmField val offset: Int)

/** The paths already taken from one reply. */
class MediaCollector {
    val seen = LinkedHashSet<String>()
}

/**
 * A directive's match to its [MediaFile]: the path from whichever quoting matched; its offset is
 * the length of the text before it, stripped like the reply, at most [strippedLength]. A blank
 * path or one [collector] already has gives null.
 */
class MediaMapper(
    private val prefix: StringBuilder,
    private val input: String,
    private val collector: MediaCollector,
    private val strippedLength: Int,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (MatchResult) -> MediaFile? {
    override fun invoke(match: MatchResult): MediaFile? {
        val path = (1..4).firstNotNullOfOrNull { match.groups[it]?.value }?.trim()
        if (path.isNullOrEmpty() || !collector.seen.add(path)) return null
        prefix.setLength(0)
        prefix.append(input, 0, match.range.first)
        val before = MediaTagParser.MEDIA_PATTERN.replace(prefix, "").replace(Regex("[ \\t]+"), " ").replace(Regex("\\n{3,}"), "\n\n").trimStart()
        return MediaFile(path, minOf(before.length, strippedLength))
    }
}

/** What extractMediaFiles leaves out: the matches that gave no file. */
class MediaFilter(@Suppress("UNUSED_PARAMETER") kind: Int) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = item == null
}

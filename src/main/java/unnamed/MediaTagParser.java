/*
 * Removes or collects MEDIA: path directives in text, using one regex for both.
 */
package unnamed;

import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class MediaTagParser {
    /**
     * A directive is MEDIA:, optional spaces, then either a path in double quotes, single quotes
     * or backticks, or a bare path starting with ~, / or a drive letter that runs to whitespace, a
     * quote or a closing parenthesis; an optional quote or backtick may surround the whole
     * directive.
     */
    public static final Regex MEDIA_PATTERN = new Regex("[`\"']?MEDIA:\\s*(?:\"([^\"]+)\"|'([^']+)'|`([^`]+)`|((?:~|/|[A-Za-z]:)[^\\s`\"')]*))[`\"']?");

    public static final String stripMediaDirectives(String input) {
        input.getClass();
        // Only text holding MEDIA: is rewritten; anything else comes back unchanged.
        if (!StringsKt.contains(input, "MEDIA:", false)) {
            return input;
        }
        // Each directive is replaced with nothing.
        String stripped = MEDIA_PATTERN.replace(input, match -> "");
        Pattern blankRuns = Pattern.compile("[ \\t]+");
        // Example: "see MEDIA: /a.png  now" becomes "see   now" after removal and "see now" here;
        // runs of three or more newlines then shrink to one blank line before trimming.
        String spaced = blankRuns.matcher(stripped).replaceAll(" ");
        Pattern newlineRuns = Pattern.compile("\\n{3,}");
        String paragraphed = newlineRuns.matcher(spaced).replaceAll("\n\n");
        return StringsKt.trim(paragraphed).toString();
    }

    public static final List extractMediaFiles(String input) {
        input.getClass();
        // Both this shortcut and the regex are case-sensitive, so "media:" is never found.
        if (!StringsKt.contains(input, "MEDIA:", false)) {
            return CollectionsKt.emptyList();
        }
        int length = stripMediaDirectives(input).length();
        StringBuilder sb = new StringBuilder();
        MediaCollector mediaCollector = new MediaCollector();
        Sequence matches = MEDIA_PATTERN.findAll(input, 0);
        MediaMapper mediaMapper = new MediaMapper(sb, input, mediaCollector, length, 3);
        Sequence mappedMatches = SequencesKt.map(matches, mediaMapper);
        MediaFilter mediaFilter = new MediaFilter(5);
        return SequencesKt.toList(SequencesKt.filterNot(mappedMatches, mediaFilter));
    }
}

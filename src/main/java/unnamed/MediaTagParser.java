package unnamed;

import java.util.List;
import java.util.regex.Pattern;

public abstract class MediaTagParser {
    /**
     * Matches MEDIA: followed by a path in double, single or backtick quotes. It also matches a
     * bare path starting with ~, / or a drive letter, which ends at whitespace, a quote or ')'.
     */
    public static final RegexPattern MEDIA_PATTERN = new RegexPattern("[`\"']?MEDIA:\\s*(?:\"([^\"]+)\"|'([^']+)'|`([^`]+)`|((?:~|/|[A-Za-z]:)[^\\s`\"')]*))[`\"']?", 0);

    public static final String stripMediaDirectives(String input) {
        input.getClass();
        // Only text starting with MEDIA: is rewritten; anything else comes back unchanged.
        if (!StringJoiner.startsWith(input, "MEDIA:", false)) {
            return input;
        }
        String strReplace = MEDIA_PATTERN.replace(new HermesMessageHandler(8), input);
        Pattern patternCompile = Pattern.compile("[ \\t]+");
        patternCompile.getClass();
        // Runs of spaces or tabs collapse to one space, three or more newlines become two, and the
        // ends are trimmed. For example, "a\n\n\n\nb" becomes "a\n\nb".
        String strReplaceAll = patternCompile.matcher(strReplace).replaceAll(" ");
        strReplaceAll.getClass();
        Pattern patternCompile2 = Pattern.compile("\\n{3,}");
        patternCompile2.getClass();
        String strReplaceAll2 = patternCompile2.matcher(strReplaceAll).replaceAll("\n\n");
        strReplaceAll2.getClass();
        return StringJoiner.trim(strReplaceAll2).toString();
    }

    public static final List extractMediaFiles(String input) {
        input.getClass();
        if (!StringJoiner.startsWith(input, "MEDIA:", false)) {
            return EmptyLists.INSTANCE;
        }
        // The stripped length is computed first and handed to the mapper.
        int length = stripMediaDirectives(input).length();
        StringBuilder sb = new StringBuilder();
        MediaCollector mediaCollector = new MediaCollector();
        MatchSequence matches = RegexPattern.findAll(MEDIA_PATTERN, input);
        MediaMapper mediaMapper = new MediaMapper(sb, input, mediaCollector, length, 3);
        MatchSequence mappedMatches = new MatchSequence(matches, mediaMapper, 2);
        MediaFilter mediaFilter = new MediaFilter(5);
        return SequenceUtils.toList(new FilteredSequence(mappedMatches, false, mediaFilter));
    }
}

package unnamed;

/**
 * Regular expressions for recognizing markdown constructs.
 */
public abstract class MarkdownPatterns {

    //<editor-fold desc="Code blocks">
    /** Fenced code block (``` or ~~~) up to its matching closing fence or the end of input;
     *  the body is captured in group(2). */
    public static final RegexPattern fencedCode = new RegexPattern("(?m)^[ \\t]*(`{3,}|~{3,})[^\\r\\n`~]*\\r?\\n([\\s\\S]*?)(?:^[ \\t]*\\1[ \\t]*(?:\\r?\\n|\\Z)|\\Z)");

    /** Inline code span delimited by matching backtick runs. */
    public static final RegexPattern inlineCode = new RegexPattern("(`+)(.+?)\\1");
    //</editor-fold>

    //<editor-fold desc="Links">
    /** Image link ![alt](url); captures alt text in group(1). */
    public static final RegexPattern image = new RegexPattern("!\\[([^\\]]*)\\]\\([^)]*\\)");

    /** Inline link [text](url); captures the label in group(1). */
    public static final RegexPattern link = new RegexPattern("\\[([^\\]]*)\\]\\([^)]*\\)");

    /** Raw http(s) URL. */
    public static final RegexPattern url = new RegexPattern("https?://\\S+");

    /** Any HTML tag <...>. */
    public static final RegexPattern htmlTag = new RegexPattern("<[^>]+>");
    //</editor-fold>

    //<editor-fold desc="Block markers">
    /** ATX heading marker at line start: one to six '#' followed by whitespace. */
    public static final RegexPattern heading = new RegexPattern("(?m)^\\s{0,3}#{1,6}\\s+");

    /** Blockquote marker at line start: ">" optionally followed by a space. */
    public static final RegexPattern blockquote = new RegexPattern("(?m)^\\s*>\\s?");

    /** List marker at line start: '-', '*' or '+', or a number followed by '.' or ')'. */
    public static final RegexPattern listItem = new RegexPattern("(?m)^\\s*(?:[-*+]|\\d+[.)])\\s+");

    /** Horizontal rule: 3+ repeated '-', '_', or '*' characters on a line. */
    public static final RegexPattern horizontalRule = new RegexPattern("(?m)^\\s*([-_*])(?:\\s*\\1){2,}\\s*$");
    //</editor-fold>

    //<editor-fold desc="Inline formatting markers">
    /** Bold delimiter pair **...** or __...__; content captured in group(2). */
    public static final RegexPattern boldMarker = new RegexPattern("(\\*\\*|__)(.*?)\\1");

    /** Italic delimiter pair *...* or _..._; content captured in group(2). */
    public static final RegexPattern italicMarker = new RegexPattern("(\\*|_)(.*?)\\1");

    /** Strikethrough pair ~~...~~. */
    public static final RegexPattern strikethrough = new RegexPattern("~~(.*?)~~");
    //</editor-fold>

    //<editor-fold desc="Whitespace and punctuation">
    /** Punctuation (including the Arabic question mark and semicolon) followed by line breaks. */
    public static final RegexPattern punctuationBreak = new RegexPattern("([.,!?;:\\u061F\\u061B])[^\\S\\r\\n]*(?:\\r?\\n[^\\S\\r\\n]*)+");

    /** Run of line breaks with surrounding horizontal whitespace. */
    public static final RegexPattern lineBreak = new RegexPattern("[^\\S\\r\\n]*(?:\\r?\\n[^\\S\\r\\n]*)+");

    /** Any whitespace run. */
    public static final RegexPattern whitespace = new RegexPattern("\\s+");

    /** Whitespace before punctuation. */
    public static final RegexPattern spaceBeforePunctuation = new RegexPattern("\\s+([.,!?;:\\u061F\\u061B])");
    //</editor-fold>

}

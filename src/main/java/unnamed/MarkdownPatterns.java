package unnamed;

import kotlin.text.Regex;

/**
 * Regular expressions for recognizing markdown constructs.
 */
public abstract class MarkdownPatterns {

    //<editor-fold desc="Code blocks">
    /** Fenced code block (``` or ~~~) up to its matching closing fence or the end of input;
     *  the body is captured in group(2). */
    public static final Regex fencedCode = new Regex("(?m)^[ \\t]*(`{3,}|~{3,})[^\\r\\n`~]*\\r?\\n([\\s\\S]*?)(?:^[ \\t]*\\1[ \\t]*(?:\\r?\\n|\\Z)|\\Z)");

    /** Inline code span delimited by matching backtick runs. */
    public static final Regex inlineCode = new Regex("(`+)(.+?)\\1");
    //</editor-fold>

    //<editor-fold desc="Links">
    /** Image link ![alt](url); captures alt text in group(1). */
    public static final Regex image = new Regex("!\\[([^\\]]*)\\]\\([^)]*\\)");

    /** Inline link [text](url); captures the label in group(1). */
    public static final Regex link = new Regex("\\[([^\\]]*)\\]\\([^)]*\\)");

    /** Raw http(s) URL. */
    public static final Regex url = new Regex("https?://\\S+");

    /** Any HTML tag <...>. */
    public static final Regex htmlTag = new Regex("<[^>]+>");
    //</editor-fold>

    //<editor-fold desc="Block markers">
    /** ATX heading marker at line start: one to six '#' followed by whitespace. */
    public static final Regex heading = new Regex("(?m)^\\s{0,3}#{1,6}\\s+");

    /** Blockquote marker at line start: ">" optionally followed by a space. */
    public static final Regex blockquote = new Regex("(?m)^[ \\t]*>[ \\t]?");

    /** List marker at line start: '-', '*' or '+', or a number followed by '.' or ')'. */
    public static final Regex listItem = new Regex("(?m)^\\s*(?:[-*+]|\\d+[.)])\\s+");

    /** Horizontal rule: 3+ repeated '-', '_', or '*' characters on a line. */
    public static final Regex horizontalRule = new Regex("(?m)^\\s*([-_*])(?:\\s*\\1){2,}\\s*$");
    //</editor-fold>

    //<editor-fold desc="Inline formatting markers">
    /** Bold delimiter pair **...** or __...__; content captured in group(2). */
    public static final Regex boldMarker = new Regex("(\\*\\*|__)(.*?)\\1");

    /** Italic delimiter pair *...* or _..._; content captured in group(2). */
    public static final Regex italicMarker = new Regex("(\\*|_)(.*?)\\1");

    /** Strikethrough pair ~~...~~. */
    public static final Regex strikethrough = new Regex("~~(.*?)~~");
    //</editor-fold>

    //<editor-fold desc="Whitespace and punctuation">
    /** Punctuation (including the Arabic question mark and semicolon) followed by line breaks. */
    public static final Regex punctuationBreak = new Regex("([.,!?;:\\u061F\\u061B])[^\\S\\r\\n]*(?:\\r?\\n[^\\S\\r\\n]*)+");

    /** Run of line breaks with surrounding horizontal whitespace. */
    public static final Regex lineBreak = new Regex("[^\\S\\r\\n]*(?:\\r?\\n[^\\S\\r\\n]*)+");

    /** Any whitespace run. */
    public static final Regex whitespace = new Regex("\\s+");

    /** Whitespace before punctuation. */
    public static final Regex spaceBeforePunctuation = new Regex("\\s+([.,!?;:\\u061F\\u061B])");
    //</editor-fold>

}

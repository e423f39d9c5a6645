/*
 * Turns a line of inline markdown into a Compose AnnotatedString by walking it left to right in
 * parseInline and, at each index, trying marker branches in a fixed order where longer markers
 * come first (*** before ** before *, ~~ before ~, [^ before [). Bold, italic and link labels
 * recurse into parseInline, so nested markers work there; most other spans pass their raw content
 * to appendHighlighted, which only adds search-match styling. Each style pushed on the shared
 * builder is popped in a finally block, keeping pushes and pops paired. In right-to-left mode,
 * left-to-right runs are wrapped in Unicode isolate marks.
 */
package unnamed;

import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.LinkAnnotation;
import androidx.compose.ui.text.SpanStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Pair;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class MarkdownInline {
   public static final Regex URL_PATTERN = new Regex("https?://[^\\s<>'\"\\)\\],;]+(?<![.\\),;])");

   // Appends the text, highlighting every case-insensitive occurrence of the search query.
   public static void appendHighlighted(AnnotatedString.Builder spanBuilder, String text, String searchQuery, Pair paletteColors) {
      // An empty query must return here: indexOf would find it at textPos every time, and stepping
      // by a zero length would never advance the loop.
      if (searchQuery.length() == 0) {
         spanBuilder.append(text);
         return;
      }

      int textPos;
      int queryPos;
      // Each step jumps past the whole match, so matches never overlap: "aaaa" with query "aa"
      // gives matches at 0 and 2, while "aaa" gives one at 0 and a plain trailing "a".
      for(textPos = 0; textPos < text.length(); textPos = queryPos + searchQuery.length()) {
         // Case-insensitive search from textPos; -1 ends the loop and leaves the rest to the tail
         // append after it.
         queryPos = StringsKt.indexOf(text, searchQuery, textPos, true);
         if (queryPos < 0) {
            break;
         }

         spanBuilder.append(text.substring(textPos, queryPos));
         long background = (Long)paletteColors.getFirst();
         long color = (Long)paletteColors.getSecond();
         // The match style takes both palette values chosen by parseInline and is layered over
         // whatever style the caller has already pushed.
         SpanStyle highlighted = MarkdownComposeBridge.spanStyle(color, 0L, null, null, null, null, null, 0L, null, null, null, background, null, null, 63486);
         int pushed = spanBuilder.pushStyle(highlighted);

         try {
            // The match is copied from text rather than from the query, so its original casing
            // survives; pop sits in finally so the style stack stays balanced if append throws.
            spanBuilder.append(text.substring(queryPos, queryPos + searchQuery.length()));
         } finally {
            spanBuilder.pop(pushed);
         }
      }

      // Appends what follows the last match; when the loop ran to the end of text this is an empty
      // string.
      spanBuilder.append(text.substring(textPos));
   }

   // Parses inline markdown (code, emphasis, strikethrough, highlight, super/subscript, kbd, footnotes and links) into styled text.
   public static AnnotatedString parseInline(String text, long textColor, String searchQuery, boolean isDark, long linkColor, RenderStyle fontSet, boolean isRtl) {
      // Recursive calls get the same isDark and fontSet, so they rebuild the same pair and search
      // matches look alike at every nesting level.
      Pair paletteColors = isDark ? new Pair(fontSet.darkColor, fontSet.darkBackground) : new Pair(fontSet.lightColor, fontSet.lightBackground);
      AnnotatedString.Builder spanBuilder = new AnnotatedString.Builder();
      // i only moves forward: each branch either consumes a whole construct or emits at least one
      // character as literal text, so the loop always ends.
      int i = 0;

      while(i < text.length()) {
         MatchResult linkUrlMatch = null;
         if (StringsKt.startsWith(text, "http", i, true)) {
            linkUrlMatch = URL_PATTERN.matchAt(text, i);
         }

         char c = text.charAt(i);
         FontFamily monospace = FontFamily.Companion.getMonospace();
         if (c == '`') {
            int startTicks = i;
            int end;

            // Counts the opening backtick run; ticks is its length.
            for(end = i; end < text.length() && text.charAt(end) == '`'; ++end) {
            }

            int ticks = end - startTicks;
            int codeEnd = -1;

            // The closing run must have exactly as many backticks as the opening one.
            for(int k = end; k < text.length(); ++k) {
               if (text.charAt(k) == '`') {
                  int closeTicks = k;

                  // Skips a whole candidate run at once so it is accepted or rejected as a unit:
                  // in "``a`b``" the lone inner tick is passed over and the code text becomes
                  // "a`b".
                  for(; k < text.length() && text.charAt(k) == '`'; ++k) {
                  }

                  if (k - closeTicks == ticks) {
                     codeEnd = closeTicks;
                     break;
                  }
               }
            }

            if (codeEnd >= 0) {
               String code = text.substring(end, codeEnd);
               if (isRtl) {
                  // Isolate runs that contain left-to-right but no right-to-left characters.
                  int length = code.length();
                  boolean hasLtr = false;
                  int codePoint;
                  for(int k = 0; k < length; k += Character.charCount(codePoint)) {
                     codePoint = Character.codePointAt(code, k);
                     // Class 0 is left-to-right and classes 1 and 2 are right-to-left; any
                     // right-to-left character cancels the wrap even after left-to-right ones.
                     // Digits are class 3, so "123" alone stays unwrapped.
                     byte dir = Character.getDirectionality(codePoint);
                     if (dir == 1 || dir == 2) {
                        hasLtr = false;
                        break;
                     }

                     if (dir == 0) {
                        hasLtr = true;
                     }
                  }

                  if (hasLtr) {
                     // U+2066 and U+2069 are the left-to-right isolate and pop-directional-isolate
                     // marks, which keep the run's own order inside right-to-left text.
                     code = "\u2066" + code + "\u2069";
                  }
               }

               // Code text gets a 13 sp size, the monospace family and a background derived from
               // textColor with 0.08, and is not parsed again, so markers inside it show
               // literally.
               long codeSize = TextUnitKt.getSp(13);
               long codeBackground = MarkdownComposeBridge.withAlpha(0.08F, textColor);
               SpanStyle codeStyle = MarkdownComposeBridge.spanStyle(0L, codeSize, null, null, null, monospace, null, 0L, null, null, null, codeBackground, null, null, 63453);
               int pushed = spanBuilder.pushStyle(codeStyle);

               try {
                  appendHighlighted(spanBuilder, code, searchQuery, paletteColors);
               } finally {
                  spanBuilder.pop(pushed);
               }

               // Resumes after the closing run, which has exactly ticks backticks.
               i = codeEnd + ticks;
            } else {
               // With no matching closing run the opening backticks are emitted as text and
               // parsing continues right after them, so "``x" shows as typed and x is parsed
               // normally.
               spanBuilder.append(text.substring(startTicks, end));
               i = end;
            }
         } else if (StringsKt.startsWith(text, "***", i, false)) {
            // The opening *** is consumed before the search, so an unclosed *** is appended
            // literally and parsing resumes after it.
            i += 3;
            int end = StringsKt.indexOf(text, "***", i, false);
            if (end >= 0) {
               // Bold-italic content is taken raw and not parsed again, so any markers inside it
               // appear as text.
               String content = text.substring(i, end);
               // Same left-to-right isolation as for code spans, applied to the raw content before
               // styling.
               if (isRtl) {
                  int length = content.length();
                  boolean hasLtr = false;
                  int codePoint;
                  for(int k = 0; k < length; k += Character.charCount(codePoint)) {
                     codePoint = Character.codePointAt(content, k);
                     byte dir = Character.getDirectionality(codePoint);
                     if (dir == 1 || dir == 2) {
                        hasLtr = false;
                        break;
                     }

                     if (dir == 0) {
                        hasLtr = true;
                     }
                  }

                  if (hasLtr) {
                     content = "\u2066" + content + "\u2069";
                  }
               }

               // Bold weight combined with the same value 1 in the argument the italic branch
               // below uses.
               SpanStyle boldItalicStyle = MarkdownComposeBridge.spanStyle(0L, 0L, FontWeight.Companion.getBold(), 1, null, null, null, 0L, null, null, null, 0L, null, null, 65523);
               int pushed = spanBuilder.pushStyle(boldItalicStyle);

               try {
                  appendHighlighted(spanBuilder, content, searchQuery, paletteColors);
               } finally {
                  spanBuilder.pop(pushed);
               }

               // Skips past the closing ***.
               i = end + 3;
            } else {
               spanBuilder.append("***");
            }
         } else if (StringsKt.startsWith(text, "**", i, false)) {
            int start = i + 2;
            int end = StringsKt.indexOf(text, "**", start, false);
            // When the first closing ** is really the start of ***, the star count decides which
            // pair closes the bold: in "**a *b***" the content "a *b" has one star, end moves from
            // 6 to 7, and the bold covers "a *b*", whose inner italic closes on the first star.
            if (end >= 0 && StringsKt.startsWith(text, "***", end, false)) {
               String content = text.substring(start, end);
               int stars = 0;

               for(int k = 0; k < content.length(); ++k) {
                  if (content.charAt(k) == '*') {
                     ++stars;
                  }
               }

               // An odd number of inner stars means the first star of "***" closes an inner italic.
               if (stars % 2 == 1) {
                  ++end;
               }
            }

            if (end != -1) {
               // Bold content is parsed recursively, so italics, links and search matches inside
               // it are styled before it is appended under the bold style.
               AnnotatedString content = parseInline(text.substring(start, end), textColor, searchQuery, isDark, linkColor, fontSet, isRtl);
               SpanStyle boldStyle = MarkdownComposeBridge.spanStyle(0L, 0L, FontWeight.Companion.getBold(), null, null, null, null, 0L, null, null, null, 0L, null, null, 65531);
               int pushed = spanBuilder.pushStyle(boldStyle);

               try {
                  spanBuilder.append(content);
               } finally {
                  spanBuilder.pop(pushed);
               }

               // Skips the two closing stars at end, which may have been moved one place right
               // above.
               i = end + 2;
            } else {
               // Unclosed **: only one star is emitted, so the next pass sees a single * and tries
               // italic from there.
               spanBuilder.append(text.charAt(i));
               ++i;
            }
         } else if (StringsKt.startsWith(text, "~~", i, false)) {
            // Checked before the single ~ branch, so a double tilde means strikethrough rather
            // than an empty subscript.
            int start = i + 2;
            int end = StringsKt.indexOf(text, "~~", start, false);
            if (end != -1) {
               String content = text.substring(start, end);
               if (isRtl) {
                  int length = content.length();
                  boolean hasLtr = false;
                  int codePoint;
                  for(int k = 0; k < length; k += Character.charCount(codePoint)) {
                     codePoint = Character.codePointAt(content, k);
                     byte dir = Character.getDirectionality(codePoint);
                     if (dir == 1 || dir == 2) {
                        hasLtr = false;
                        break;
                     }

                     if (dir == 0) {
                        hasLtr = true;
                     }
                  }

                  if (hasLtr) {
                     content = "\u2066" + content + "\u2069";
                  }
               }

               // Strikethrough comes from the line-through decoration; the content stays unparsed.
               SpanStyle strikeStyle = MarkdownComposeBridge.spanStyle(0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, TextDecoration.Companion.getLineThrough(), null, 61439);
               int pushed = spanBuilder.pushStyle(strikeStyle);

               try {
                  appendHighlighted(spanBuilder, content, searchQuery, paletteColors);
               } finally {
                  spanBuilder.pop(pushed);
               }

               i = end + 2;
            } else {
               // Unclosed ~~ emits one tilde; the second one is then tried as a subscript opener.
               spanBuilder.append(text.charAt(i));
               ++i;
            }
         } else if (StringsKt.startsWith(text, "*", i, false)) {
            int start = i + 1;
            int end = StringsKt.indexOf(text, '*', start, false);
            // A missing closing star gives end -1 and the star is emitted literally; an adjacent
            // pair never gets here because ** is checked first.
            if (end <= start) {
               spanBuilder.append(text.charAt(i));
               i = start;
            } else {
               String content = text.substring(start, end);
               SpanStyle italicStyle = MarkdownComposeBridge.spanStyle(0L, 0L, null, 1, null, null, null, 0L, null, null, null, 0L, null, null, 65527);
               // Italic content is parsed recursively before the style is pushed and appended as a
               // finished AnnotatedString, so its own spans nest inside the italic one.
               AnnotatedString italic = parseInline(content, textColor, searchQuery, isDark, linkColor, fontSet, isRtl);
               int pushed = spanBuilder.pushStyle(italicStyle);

               try {
                  spanBuilder.append(italic);
               } finally {
                  spanBuilder.pop(pushed);
               }

               i = end + 1;
            }
         } else if (StringsKt.startsWith(text, "==", i, false)) {
            int start = i + 2;
            int end = StringsKt.indexOf(text, "==", start, false);
            if (end != -1) {
               String content = text.substring(start, end);
               if (isRtl) {
                  int length = content.length();
                  boolean hasLtr = false;
                  int codePoint;
                  for(int k = 0; k < length; k += Character.charCount(codePoint)) {
                     codePoint = Character.codePointAt(content, k);
                     byte dir = Character.getDirectionality(codePoint);
                     if (dir == 1 || dir == 2) {
                        hasLtr = false;
                        break;
                     }

                     if (dir == 0) {
                        hasLtr = true;
                     }
                  }

                  if (hasLtr) {
                     content = "\u2066" + content + "\u2069";
                  }
               }

               // The highlight passes fontSet.highlightColor in the same argument position where
               // the search-match style puts a palette value.
               int pushed = spanBuilder.pushStyle(MarkdownComposeBridge.spanStyle(0L, 0L, null, null, null, null, null, 0L, null, null, null, fontSet.highlightColor, null, null, 63487));

               try {
                  appendHighlighted(spanBuilder, content, searchQuery, paletteColors);
               } finally {
                  spanBuilder.pop(pushed);
               }

               i = end + 2;
            } else {
               spanBuilder.append(text.charAt(i));
               ++i;
            }
         } else if (StringsKt.startsWith(text, "^", i, false)) {
            int start = i + 1;
            int end = StringsKt.indexOf(text, '^', start, false);
            // end > start rejects "^^", so an empty superscript prints the caret literally and
            // parsing goes on after it.
            if (end != -1 && end > start) {
               // 0.5 here and -0.5 in the subscript branch fill the same argument, raising or
               // lowering the text; the content is not parsed further.
               int pushed = spanBuilder.pushStyle(MarkdownComposeBridge.spanStyle(0L, 0L, null, null, null, null, null, 0L, 0.5F, null, null, 0L, null, null, 65279));

               try {
                  appendHighlighted(spanBuilder, text.substring(start, end), searchQuery, paletteColors);
               } finally {
                  spanBuilder.pop(pushed);
               }

               i = end + 1;
            } else {
               spanBuilder.append(text.charAt(i));
               i = start;
            }
         } else if (StringsKt.startsWith(text, "~", i, false)) {
            int start = i + 1;
            int end = StringsKt.indexOf(text, '~', start, false);
            // As with superscript, an empty "~~" pair cannot reach here, and an unclosed tilde is
            // emitted as text.
            if (end != -1 && end > start) {
               int pushed = spanBuilder.pushStyle(MarkdownComposeBridge.spanStyle(0L, 0L, null, null, null, null, null, 0L, -0.5F, null, null, 0L, null, null, 65279));

               try {
                  appendHighlighted(spanBuilder, text.substring(start, end), searchQuery, paletteColors);
               } finally {
                  spanBuilder.pop(pushed);
               }

               i = end + 1;
            } else {
               spanBuilder.append(text.charAt(i));
               i = start;
            }
         } else if (StringsKt.startsWith(text, "<kbd>", i, false)) {
            // The close tag is searched from i, and the open tag is consumed only once a close
            // exists; the 5 and 6 added below are the lengths of "<kbd>" and "</kbd>".
            int end = StringsKt.indexOf(text, "</kbd>", i, false);
            if (end != -1) {
               i += 5;
               String content = text.substring(i, end);
               if (isRtl) {
                  int length = content.length();
                  boolean hasLtr = false;
                  int codePoint;
                  for(int k = 0; k < length; k += Character.charCount(codePoint)) {
                     codePoint = Character.codePointAt(content, k);
                     byte dir = Character.getDirectionality(codePoint);
                     if (dir == 1 || dir == 2) {
                        hasLtr = false;
                        break;
                     }

                     if (dir == 0) {
                        hasLtr = true;
                     }
                  }

                  if (hasLtr) {
                     content = "\u2066" + content + "\u2069";
                  }
               }

               // Keys get the monospace family and a background derived from textColor with 0.12,
               // against 0.08 for code spans.
               SpanStyle kbdStyle = MarkdownComposeBridge.spanStyle(0L, 0L, null, null, null, monospace, null, 0L, null, null, null, MarkdownComposeBridge.withAlpha(0.12F, textColor), null, null, 63455);
               int pushed = spanBuilder.pushStyle(kbdStyle);

               try {
                  appendHighlighted(spanBuilder, content, searchQuery, paletteColors);
               } finally {
                  spanBuilder.pop(pushed);
               }

               i = end + 6;
            } else {
               spanBuilder.append(text.charAt(i));
               ++i;
            }
         } else if (StringsKt.startsWith(text, "[^", i, false)) {
            // Footnote references come before plain links; the label runs to the first ] and is
            // shown as "[label]" in linkColor, bold and raised by the superscript's 0.5, but with
            // no link annotation and no search highlighting.
            int end = StringsKt.indexOf(text, ']', i, false);
            if (end != -1) {
               i += 2;
               String label = text.substring(i, end);
               int pushed = spanBuilder.pushStyle(MarkdownComposeBridge.spanStyle(linkColor, 0L, FontWeight.Companion.getBold(), null, null, null, null, 0L, 0.5F, null, null, 0L, null, null, 65274));

               try {
                  spanBuilder.append("[" + label + "]");
               } finally {
                  spanBuilder.pop(pushed);
               }

               i = end + 1;
            } else {
               spanBuilder.append(text.charAt(i));
               ++i;
            }
         } else if (StringsKt.startsWith(text, "[", i, false)) {
            int end = StringsKt.indexOf(text, ']', i, false);
            // A link needs "](" right after the first ] and a later ")"; otherwise only the [ is
            // emitted and the rest is parsed as ordinary text.
            if (end != -1 && end + 1 < text.length() && text.charAt(end + 1) == '(') {
               int urlStart = end + 2;
               int urlEnd = StringsKt.indexOf(text, ')', urlStart, false);
               if (urlEnd != -1) {
                  i++;
                  String label = text.substring(i, end);
                  String url = text.substring(urlStart, urlEnd);
                  // The link annotation opens before the underline style and closes after it:
                  // pop(pushed) closes the style, then the bare pop() closes the link, which by
                  // then is the innermost open item.
                  spanBuilder.pushLink(new LinkAnnotation.Url(url, null, null));
                  // The label is parsed recursively, so markers inside it are styled, while the
                  // URL between the parentheses is used as is.
                  AnnotatedString labelNode = parseInline(label, textColor, searchQuery, isDark, linkColor, fontSet, isRtl);
                  int pushed = spanBuilder.pushStyle(MarkdownComposeBridge.spanStyle(linkColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L, TextDecoration.Companion.getUnderline(), null, 61438));

                  try {
                     spanBuilder.append(labelNode);
                  } finally {
                     spanBuilder.pop(pushed);
                  }

                  spanBuilder.pop();
                  i = urlEnd + 1;
               } else {
                  spanBuilder.append(text.charAt(i));
                  ++i;
               }
            } else {
               spanBuilder.append(text.charAt(i));
               ++i;
            }
         } else if (linkUrlMatch != null) {
            String url = linkUrlMatch.getValue();
            String displayUrl;
            // Only the displayed text may get isolate marks; the link annotation below keeps the
            // raw matched URL.
            if (isRtl) {
               int length = url.length();
               boolean hasLtr = false;
               int codePoint;
               for(int k = 0; k < length; k += Character.charCount(codePoint)) {
                  codePoint = Character.codePointAt(url, k);
                  byte dir = Character.getDirectionality(codePoint);
                  if (dir == 1 || dir == 2) {
                     hasLtr = false;
                     break;
                  }

                  if (dir == 0) {
                     hasLtr = true;
                  }
               }

               if (hasLtr) {
                  displayUrl = "\u2066" + url + "\u2069";
               } else {
                  displayUrl = url;
               }
            } else {
               displayUrl = url;
            }

            spanBuilder.pushLink(new LinkAnnotation.Url(url, null, null));
            int pushed = spanBuilder.pushStyle(MarkdownComposeBridge.spanStyle(linkColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L, TextDecoration.Companion.getUnderline(), null, 61438));

            try {
               spanBuilder.append(displayUrl);
            } finally {
               spanBuilder.pop(pushed);
            }

            spanBuilder.pop();
            // The range end is inclusive, so adding one resumes right after the URL.
            i = linkUrlMatch.getRange().getLast() + 1;
         } else if (isRtl && Character.isLetterOrDigit(text.codePointAt(i)) && Character.getDirectionality(text.codePointAt(i)) == 0) {
            // Collect a left-to-right run (letters, numbers and single spaces between them) to isolate it as a whole.
            int end = i + Character.charCount(text.codePointAt(i));

            // The run starts on a left-to-right letter (digits are class 3) and extends over
            // classes 0, 3, 4 and 5; whitespace (12) joins only when the next character is class
            // 0, so "Hello World!" yields the run "Hello World" and the "!" ends it.
            while(end < text.length()) {
               int cp = text.codePointAt(end);
               byte dir = Character.getDirectionality(cp);
               if (dir != 0 && dir != 3 && dir != 4 && dir != 5) {
                  if (dir != 12) {
                     break;
                  }

                  if (end + 1 >= text.length() || Character.getDirectionality(text.codePointAt(end + 1)) != 0) {
                     break;
                  }
               }

               end += Character.charCount(cp);
            }

            String ltrRun = text.substring(i, end);
            int length = ltrRun.length();
            boolean hasLtr = false;
            int codePoint;
            for(int k = 0; k < length; k += Character.charCount(codePoint)) {
               codePoint = Character.codePointAt(ltrRun, k);
               byte dir = Character.getDirectionality(codePoint);
               if (dir == 1 || dir == 2) {
                  hasLtr = false;
                  break;
               }

               if (dir == 0) {
                  hasLtr = true;
               }
            }

            // The run begins with a class 0 character and holds no class 1 or 2 one, so this check
            // always wraps it.
            if (hasLtr) {
               ltrRun = "\u2066" + ltrRun + "\u2069";
            }

            spanBuilder.append(ltrRun);
            i = end;
         } else if (searchQuery.length() > 0 && text.regionMatches(true, i, searchQuery, 0, searchQuery.length())) {
            // Search matches in plain text are found here one index at a time, ignoring case, and
            // only where no marker or URL starts; the match keeps the text's casing and i skips
            // its whole length.
            long background = (Long)paletteColors.getFirst();
            long color = (Long)paletteColors.getSecond();
            int pushed = spanBuilder.pushStyle(MarkdownComposeBridge.spanStyle(color, 0L, null, null, null, null, null, 0L, null, null, null, background, null, null, 63486));

            try {
               spanBuilder.append(text.substring(i, i + searchQuery.length()));
            } finally {
               spanBuilder.pop(pushed);
            }

            i += searchQuery.length();
         } else {
            // Any other character is copied one char at a time.
            spanBuilder.append(text.charAt(i));
            ++i;
         }
      }

      // Every style and link pushed above has been popped by this point.
      return spanBuilder.toAnnotatedString();
   }
}

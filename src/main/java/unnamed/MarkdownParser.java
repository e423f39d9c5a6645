/*
 * Turns a block of Markdown-style text into an ordered list of block objects, and separately
 * splits one line of text into plain and inline-math segments. parseBlocks splits the source into
 * lines and walks them with a single index. At each line it tries the recognisers in a fixed
 * order, so the first one that matches wins. Each recogniser either consumes one or more lines and
 * moves the index past them, or lets the line fall through to the next check. The predicates
 * isHorizontalRule, isAtxHeading, isTableStartAt, isDefinitionTermAt, parseCodeFence and
 * parseMathBlockAt also serve as the stop conditions for paragraphs. All working state is local to
 * each call; only the compiled patterns are shared.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Abstract and holding only static members, so it acts as a namespace of parsing functions with no
 * instance state.
 */
public abstract class MarkdownParser {

	/**
	 * Callers read these patterns by group number. definitionRegex uses groups 1 and 2 as key and
	 * value. taskItemRegex uses 1 for indent, 2 for the mark and 3 for text. bulletItemRegex uses
	 * 1 for indent and 2 for text. orderedItemRegex uses 1 for indent, 2 for the number and 3 for
	 * text. mediaLinkRegex uses 1 for the label and 2 for the URL. A changed pattern must keep
	 * those groups.
	 */
	public static final Regex definitionRegex = new Regex("");
	public static final Regex taskItemRegex = new Regex("");
	public static final Regex bulletItemRegex = new Regex("");
	public static final Regex orderedItemRegex = new Regex("");
	public static final Regex tableRuleRegex = new Regex("");
	public static final Regex mediaLinkRegex = new Regex("");

	// Width of the given leading whitespace, with tabs advancing to the next multiple of 4.
	public static final int measureIndent(final String text) {
		final int length;
		length = text.length();
		var indent = 0;
		int index;
		index = 0;

		// Every character is counted, not only whitespace, so callers pass just the leading run.
		// Example: "\t  " gives 4, then 5, then 6. " \t" gives 1, then 4, because the tab rounds 1
		// up to the next multiple of 4.
		for (;index < length; index++) {
			if (text.charAt(index) == '\t') {
				indent = indent + 4 - indent % 4;
			} else {
				indent += 1;
			}
		}
		return indent;
	}

	/**
	 * The line at index must be in range. It counts as a term only if, once trimmed, it is
	 * non-blank, starts with neither '#' nor '>', is not a code fence and does not match
	 * tableRuleRegex. The next line, trimmed, must also start with ':'. The last line is never a
	 * term because it has no following line.
	 */
	public static final boolean isDefinitionTermAt(final int index, final List lines) {
		final String term;
		term = StringsKt.trim((CharSequence) (String) lines.get(index)).toString();
		if (!StringsKt.isBlank(term) && !StringsKt.startsWith(term, "#", false) && !StringsKt.startsWith(term, ">", false) && parseCodeFence(term) == null && !tableRuleRegex.matches((CharSequence) lines.get(index))) {
			return index + 1 < lines.size() && StringsKt.startsWith(StringsKt.trim((CharSequence) (String) lines.get(index + 1)).toString(), ":", false);
		}
		return false;
	}

	// A character is escaped when it is preceded by an odd number of backslashes.
	public static final boolean isEscaped(final int index, final String source) {
		var slashCount = 0;
		for (var cursor = index - 1; cursor >= 0 && source.charAt(cursor) == '\\'; cursor--) {
			slashCount++;
		}
		return slashCount % 2 == 1;
	}

	/**
	 * Needs at least three characters after trimming, all equal to a leading '-', '*' or '_'.
	 * "***" and "_____" pass. "**" is too short, and "-*-" or "- - -" fail because every character
	 * must equal the first.
	 */
	public static final boolean isHorizontalRule(final String text) {
		final String trimmed;
		trimmed = StringsKt.trim((CharSequence) text).toString();
		if (trimmed.length() < 3) {
			return false;
		}
		final char initial;
		initial = trimmed.charAt(0);
		if (initial != '-' && initial != '*' && initial != '_') {
			return false;
		}
		boolean allMatch;
		int i;
		allMatch = true;
		i = 0;

		while (i < trimmed.length()) {
			if (trimmed.charAt(i) != initial) {
				allMatch = false;
			}
			i++;
		}

		return allMatch;
	}

	// A table starts with a row containing '|' followed by a delimiter row made of '-', ':' and spaces.
	public static final boolean isTableStartAt(final int index, final List lines) {
		final String spec;
		// Rejects the line unless it contains '|', a next line exists, and the next line still has
		// text after trimming whitespace and then outer '|' characters. For example, "| a | b |"
		// followed by "|---|:-:|" passes this step.
		if (!StringsKt.contains((String) lines.get(index), '|', false) || index + 1 >= lines.size() || (spec = StringsKt.trim(StringsKt.trim((CharSequence) (String) lines.get(index + 1)).toString(), new char[]{'|'})).length() == 0) {
			return false;
		}
		final Iterable cols;
		cols = (Iterable) StringsKt.split(spec, new char[0], false, 0);
		var ok = true;
		for (Iterator iter = cols.iterator(); iter.hasNext();) {
			var count = 0;
			final String ch;
			ch = StringsKt.trim((CharSequence) (String) iter.next()).toString();
			// An empty piece of the delimiter row fails the whole check.
			if (ch.length() <= 0) {
				ok = false;
				break;
			}
			int i;
			i = 0;
			// count is set to -1 as a flag when any character other than '-', ':' or a space is
			// found.
			for (; i < ch.length(); i++) {
				final char c;
				c = ch.charAt(i);
				if (c == '-' || c == ':' || c == ' ') {
					continue;
				} else {
					count = -1;
					break;
				}
			}
			if (count == -1) {
				ok = false;
				break;
			}
			int j = 0;
			var hasDash = false;
			// A piece made only of colons and spaces, such as ":", is rejected; each piece needs
			// at least one '-'.
			for (; !hasDash && j < ch.length(); j++) {
				if (ch.charAt(j) == '-') {
					hasDash = true;
					break;
				}
			}
			if (!hasDash) {
				ok = false;
				break;
			}
		}
		return ok;
	}

	/**
	 * Counts the leading '#' run, clamps it to 1..6 and requires a space right after that many
	 * characters. "## Title" gives level 2 and a space at index 2, so it is true. "#Title" and
	 * "###" are false. "####### x" clamps to 6 and finds '#' at index 6, so it is false.
	 */
	public static final boolean isAtxHeading(final String text) {
		if (!StringsKt.startsWith(text, "#", false)) {
			return false;
		}
		final int length;
		length = text.length();
		int index = 0;
		String hashes;
		while (true) {
			if (index >= length) {
				hashes = text;
				break;
			}
			if (text.charAt(index) != '#') {
				hashes = text.substring(0, index);
				break;
			}
			index++;
		}
		final int level;
		level = RangesKt.coerceIn(hashes.length(), 1, 6);
		return level < text.length() && text.charAt(level) == ' ';
	}

	/**
	 * Each branch either sets i past the block it consumed and continues, or falls through to the
	 * shared i++ at the bottom. The order of checks sets precedence: math, fence, blank, rule,
	 * heading, table, quote, definition term, list, media link and then paragraph. For example,
	 * "---" becomes a rule before any list or paragraph check sees it. Reference definitions are
	 * not placed inline. They are gathered and appended once, as the last block.
	 */
	public static final ArrayList parseBlocks(final String source) {
		final List lines = StringsKt.lines(source);
		final ArrayList items;
		items = new ArrayList();
		final ArrayList refs;
		refs = new ArrayList();
		var i = 0;
		while (i < lines.size()) {
			final String line = (String) lines.get(i);
			// A line matching definitionRegex from its first character is only recorded here and
			// never becomes part of any other block.
			final MatchResult definition = definitionRegex.matchAt(line, 0);
			if (definition != null) {
				refs.add(new ReferenceEntry(definition.getGroupValues().get(1), definition.getGroupValues().get(2)));
			} else {
				// On success the pair holds the block and the index of the first line after it, so
				// i jumps straight there.
				final Pair mathBlock = parseMathBlockAt(i, lines);
				if (mathBlock != null) {
					items.add(mathBlock.getFirst());
					i = ((Number) mathBlock.getSecond()).intValue();
					continue;
				}
				final CodeFence codeFence = parseCodeFence(line);
				if (codeFence != null) {
					// Info may be null when the opening fence carries no info string.
					final String lang = codeFence.info;
					i++;
					// Look for a closing fence of the same character that is at least as long as the opening one.
					final Iterator iterator = RangesKt.until(i, lines.size()).iterator();
					String trimmed;
					int fenceLength;
					Object closeLine;
					do {
						final Iterator cursor = iterator;
						if (!cursor.hasNext()) {
							closeLine = null;
							break;
						}
						closeLine = cursor.next();
						trimmed = StringsKt.trimStart((CharSequence) (String) lines.get(((Number) closeLine).intValue())).toString();
						final int trimmedLength = trimmed.length();
						int index = 0;
						String fence;
						while (true) {
							if (index >= trimmedLength) {
								fence = trimmed;
								break;
							}
							if (trimmed.charAt(index) != codeFence.fenceChar) {
								fence = trimmed.substring(0, index);
								break;
							}
							index++;
						}
						fenceLength = fence.length();
					} while (fenceLength < codeFence.fenceLength || StringsKt.trim((CharSequence) trimmed.substring(fenceLength)).toString().length() != 0);
					final Integer closeIndex = (Integer) closeLine;
					// A null index means no closing fence was found. The code then runs to the end
					// of the document and i is set to the line count.
					if (closeIndex != null) {
						// The body is the lines strictly between the fences, joined with "\n";
						// neither fence line is included.
						items.add(new FencedCode(CollectionsKt.joinToString((Iterable) lines.subList(i, closeIndex.intValue()), "\n", "", "", -1, "...", null), lang));
						i = closeIndex.intValue() + 1;
						continue;
					}
					items.add(new FencedCode(CollectionsKt.joinToString((Iterable) lines.subList(i, lines.size()), "\n", "", "", -1, "...", null), lang));
					i = lines.size();
					continue;
				}
				// Blank lines produce no block and fall through to the shared i++.
				if (!StringsKt.isBlank(line)) {
					if (!isHorizontalRule(line)) {
						if (!isAtxHeading(line)) {
							if (isTableStartAt(i, lines)) {
								// The first line is the header row and the second is the delimiter
								// row that supplies one alignment per piece.
								final ArrayList header = splitTableRow((String) lines.get(i));
								final ArrayList specs = splitTableRow((String) lines.get(i + 1));
								final ArrayList aligns = new ArrayList(CollectionsKt.collectionSizeOrDefault(specs, 10));
								final int specCount = specs.size();
								int specIndex = 0;
								while (specIndex < specCount) {
									final Object element = specs.get(specIndex);
									specIndex++;
									final String spec = StringsKt.trim((CharSequence) (String) element).toString();
									TableAlignment alignment;
									// ":-:" is CENTER and "--:" is RIGHT. Both "---" and ":--" are
									// LEFT, because a leading colon alone does not change the
									// result.
									if (StringsKt.startsWith(spec, ":", false) && StringsKt.endsWith(spec, ":", false)) {
										alignment = TableAlignment.CENTER;
									} else if (StringsKt.endsWith(spec, ":", false)) {
										alignment = TableAlignment.RIGHT;
									} else {
										StringsKt.startsWith(spec, ":", false);
										alignment = TableAlignment.LEFT;
									}
									aligns.add(alignment);
								}
								final ArrayList rows = new ArrayList();
								// Body rows run until the first line that lacks '|' or is blank.
								// That line is left for the main loop.
								for (int row = i + 2; row < lines.size() && StringsKt.contains((CharSequence) lines.get(row), '|', false)
										&& StringsKt.trim((CharSequence) (String) lines.get(row)).toString().length() > 0; row++) {
									rows.add(splitTableRow((String) lines.get(row)));
								}
								items.add(new MarkdownTable(header, aligns, rows));
								// Skips the header, the delimiter row and every body row; continue
								// avoids the extra i++.
								i += rows.size() + 2;
								continue;
							}
							// Only lines whose very first character is '>' join the quote. Each
							// loses one '>' and then at most one space, so "> > x" becomes "> x"
							// inside the quote text.
							if (StringsKt.startsWith(line, ">", false)) {
								final ArrayList quote;
								quote = new ArrayList();
								for (; i < lines.size() && StringsKt.startsWith((String) lines.get(i), ">", false); i++) {
									quote.add(StringsKt.removePrefix(StringsKt.removePrefix((String) lines.get(i), ">"), " "));
								}
								items.add(new Blockquote(CollectionsKt.joinToString(quote, "\n", "", "", -1, "...", null)));
								continue;
							}
							// The trimmed current line is the term. Each following line that
							// starts with ':' after trimming adds one description with the colon
							// and surrounding spaces removed.
							if (isDefinitionTermAt(i, lines)) {
								final String term;
								term = StringsKt.trim((CharSequence) line).toString();
								final ArrayList descriptions = new ArrayList();
								while (true) {
									i++;
									if (i >= lines.size() || !StringsKt.startsWith(StringsKt.trim((CharSequence) (String) lines.get(i)).toString(), ":", false)) {
										break;
									}
									descriptions.add(StringsKt.trim((CharSequence) StringsKt.removePrefix(StringsKt.trim((CharSequence) (String) lines.get(i)).toString(), ":")).toString());
								}
								// Each term yields its own DefinitionList with a single
								// Definition. Consecutive terms are not merged, and i already
								// rests on the first line after the descriptions.
								items.add(new DefinitionList(CollectionsKt.listOf(new Definition(term, descriptions))));
								continue;
							}
							// A line matching tableRuleRegex starts list collection. The loop then
							// gathers raw entries until a line ends the list.
							if (tableRuleRegex.matches(line)) {
								final ArrayList entries = new ArrayList();
								while (i < lines.size()) {
									final String current = (String) lines.get(i);
									// Patterns are tried in priority order (task, then bullet,
									// then ordered), so a line matching several is read only as
									// the first.
									final MatchResult taskMatch = taskItemRegex.matchEntire(current);
									MatchResult bulletMatch;
									if (taskMatch == null) {
										bulletMatch = bulletItemRegex.matchEntire(current);
									} else {
										bulletMatch = null;
									}
									MatchResult orderedMatch;
									if (taskMatch == null && bulletMatch == null) {
										orderedMatch = orderedItemRegex.matchEntire(current);
									} else {
										orderedMatch = null;
									}
									if (taskMatch != null) {
										final int indent = measureIndent(taskMatch.getGroupValues().get(1));
										final boolean checked = StringsKt.equals(taskMatch.getGroupValues().get(2), "", true);
										final String text = taskMatch.getGroupValues().get(3);
										entries.add(new TaskEntry(text, indent, checked));
									} else if (bulletMatch != null) {
										final int indent = measureIndent(bulletMatch.getGroupValues().get(1));
										final String text = bulletMatch.getGroupValues().get(2);
										entries.add(new Bullet(indent, text));
									} else {
										if (orderedMatch == null) {
											// A blank line never ends the list by itself. The
											// decision depends on the next non-blank line.
											if (StringsKt.isBlank(current)) {
												// Blank lines continue the list only if the next content line is a list item or indented continuation.
												int next;
												for (next = i + 1; next < lines.size() && StringsKt.isBlank((CharSequence) lines.get(next)); next++) {}
												// If the next non-blank line matches tableRuleRegex,
												// the blank run is skipped and collection resumes
												// there. Otherwise the list ends at end of input, or
												// when nothing has been collected yet.
												if (next >= lines.size() || !tableRuleRegex.matches((CharSequence) lines.get(next))) {
													if (entries.isEmpty() || next >= lines.size()) {
														break;
													}
													String lead = (String) lines.get(next);
													final int leadLength = lead.length();
													for (int k = 0; k < leadLength; k++) {
														final char c = lead.charAt(k);
														if (c != ' ' && c != '\t') {
															lead = lead.substring(0, k);
															break;
														}
													}
													// A following line indented less than 2 ends the
													// list. Otherwise an empty continuation line is
													// recorded on the last entry and collection moves to
													// that line.
													if (measureIndent(lead) < 2) {
														break;
													}
													((CountedList) CollectionsKt.last(entries)).items().add("");
												}
												i = next;
												continue;
											}
											// Measures only the leading spaces and tabs of a line
											// that is neither blank nor an item.
											final int currentLength = current.length();
											int k = 0;
											String lead;
											while (true) {
												if (k >= currentLength) {
													lead = current;
													break;
												}
												final char c = current.charAt(k);
												if (c != ' ' && c != '\t') {
													lead = current.substring(0, k);
													break;
												}
												k++;
											}
											final int indent = measureIndent(lead);
											// Such a line joins the last entry as a trimmed
											// continuation only when an entry exists and the line
											// is indented by at least 2.
											if (!entries.isEmpty() && (indent >= 2 || StringsKt.startsWith(current, "    ", false))) {
												((CountedList) CollectionsKt.last(entries)).items().add(StringsKt.trim((CharSequence) current).toString());
												i++;
												continue;
											}
											// Any other line ends the list without advancing i, so
											// the main loop handles that line next.
											break;
										}
										final int indent = measureIndent(orderedMatch.getGroupValues().get(1));
										final Integer parsed = StringsKt.toIntOrNull(orderedMatch.getGroupValues().get(2));
										// A number that does not parse as an int, for example one
										// too large, falls back to 1.
										final int number = parsed != null ? parsed.intValue() : 1;
										final String text = orderedMatch.getGroupValues().get(3);
										entries.add(new OrderedEntry(text, indent, number));
									}
									i++;
								}
								Pair listResult;
								// With no entries the result is empty and i is left where
								// collection stopped.
								if (entries.isEmpty()) {
									final Integer end = i;
									listResult = new Pair(EmptyList.INSTANCE, end);
								} else {
									final ArrayList blocks = new ArrayList();
									final ArrayList stack = new ArrayList();
									final int entryCount = entries.size();
									int previousLevel = -1;
									boolean previousOrdered = false;
									int entryIndex = 0;
									int counter = 1;
									while (entryIndex < entryCount) {
										final Object element = entries.get(entryIndex);
										entryIndex++;
										final CountedList entry = (CountedList) element;
										// Nesting level follows a stack of the indents seen so far.
										int level;
										// Nesting level comes from the stack of count() values.
										// Counts 0, 2, 4, 2 give stacks [0], [0,2], [0,2,4], [0,2]
										// and levels 0, 1, 2, 1. A count between two stacked
										// values pops down to the nearest smaller one: after
										// [0,4], a count of 1 pops 4 and gets level 0.
										if (!stack.isEmpty() && entry.count() != 0) {
											if (entry.count() > ((Number) CollectionsKt.last(stack)).intValue()) {
												stack.add(Integer.valueOf(entry.count()));
												level = stack.size();
											} else if (entry.count() == ((Number) CollectionsKt.last(stack)).intValue()) {
												level = stack.size();
											} else {
												while (stack.size() > 1 && ((Number) CollectionsKt.last(stack)).intValue() > entry.count()) {
													stack.remove(stack.size() - 1);
												}
												level = stack.size();
											}
											level--;
										} else {
											// An empty stack or a count of 0 restarts nesting at
											// level 0 with that count as the only entry.
											stack.clear();
											stack.add(Integer.valueOf(entry.count()));
											level = 0;
										}
										final boolean isBullet;
										String text;
										if (isBullet = entry instanceof Bullet) {
											text = ((Bullet) entry).text;
										} else if (entry instanceof TaskEntry) {
											text = ((TaskEntry) entry).text;
										} else {
											if (!(entry instanceof OrderedEntry)) {
												if (true) throw new NoWhenBranchMatchedException();
												return null;
											}
											text = ((OrderedEntry) entry).text;
										}
										final Iterable continuation = (Iterable) entry.items();
										String sub;
										// Continuation lines holding block content are kept as a nested body; otherwise they join the item text.
										findBlock: {
											// If any continuation line starts a block (code fence,
											// ATX heading, '>', horizontal rule, "$$" or "\["),
											// all continuation lines become the nested body,
											// joined with "\n". Otherwise the body stays empty.
											if (!(continuation instanceof Collection) || !((Collection) continuation).isEmpty()) {
												for (String content : (Iterable<String>) continuation) {
													if (parseCodeFence(content) == null && !isAtxHeading(content) && (!StringsKt.startsWith(content, ">", false) && !isHorizontalRule(content)
															&& (!StringsKt.startsWith(content, "$$", false) && !StringsKt.startsWith(content, "\\[", false)))) {
														continue;
													}
													sub = CollectionsKt.joinToString((Iterable) entry.items(), "\n", "", "", -1, "...", null);
													break findBlock;
												}
											}
											sub = "";
										}
										// With no nested body, the continuation lines are appended
										// to the item text with single spaces and the result is
										// trimmed.
										if (sub.length() <= 0) {
											final Collection head = (Collection) CollectionsKt.listOf(text);
											text = StringsKt.trim((CharSequence) CollectionsKt.joinToString(CollectionsKt.plus(head, (Iterable) entry.items()), " ", "", "",
													-1, "...", null)).toString();
										}
										if (isBullet) {
											blocks.add(new ListItem(text, sub, level));
										} else {
											if (!(entry instanceof TaskEntry)) {
												if (entry instanceof OrderedEntry) {
													// Consecutive ordered items on one level keep counting upwards.
													int number;
													// Within a run of ordered items on one level, a
													// written number not above the previous one is
													// replaced by previous + 1. "1.", "1.", "1." become
													// 1, 2, 3, while "3." then "7." stay 3 and 7. A new
													// level, or an ordered item after a bullet or task,
													// uses the written number.
													if (level == previousLevel && previousOrdered) {
														number = ((OrderedEntry) entry).number;
														if (number <= counter) {
															number = counter + 1;
														}
													} else {
														number = ((OrderedEntry) entry).number;
													}
													counter = number;
													blocks.add(new OrderedItem(counter, level, text, sub));
													previousLevel = level;
													previousOrdered = true;
													continue;
												}
												if (true) throw new NoWhenBranchMatchedException();
												return null;
											}
											blocks.add(new TaskItem(level, text, sub, ((TaskEntry) entry).checked));
										}
										// Bullets and tasks break an ordered run, so the next
										// ordered item on any level starts from its own number.
										previousLevel = level;
										previousOrdered = false;
									}
									final Integer end = i;
									listResult = new Pair(blocks, end);
								}
								final List listBlocks = (List) listResult.getFirst();
								// i already points at the first line after the list, so the main
								// loop continues there without the shared i++.
								i = ((Number) listResult.getSecond()).intValue();
								items.addAll((Collection) listBlocks);
								continue;
							}
							// A line matching mediaLinkRegex with a non-blank URL becomes a
							// VideoEmbed when parseVideoEmbed accepts it. Otherwise it becomes a
							// LinkReference when parseLinkReference does.
							if (!StringsKt.isBlank(line) && parseVideoEmbed(line) != null) {
								final VideoEmbed video;
								video = parseVideoEmbed(line);
								items.add(video);
							} else {
								if (StringsKt.isBlank(line) || parseLinkReference(line) == null) {
									final ArrayList para;
									para = new ArrayList();
									// The paragraph grows until a blank line or any line that
									// would start another kind of block. A later line that matches
									// only mediaLinkRegex is not a stop condition, so it is
									// absorbed into the paragraph.
									for (; i < lines.size() && !StringsKt.isBlank((CharSequence) lines.get(i))
											&& parseCodeFence((String) lines.get(i)) == null && !isAtxHeading((String) lines.get(i))
											&& !StringsKt.startsWith((String) lines.get(i), ">", false)
											&& !tableRuleRegex.matches((CharSequence) lines.get(i)) && !isHorizontalRule((String) lines.get(i))
											&& !isTableStartAt(i, lines) && !isDefinitionTermAt(i, lines) && parseMathBlockAt(i, lines) == null
											&& definitionRegex.matchAt((CharSequence) lines.get(i), 0) == null; i++) {
										para.add(lines.get(i));
									}
									if (!para.isEmpty()) {
										items.add(new Paragraph(CollectionsKt.joinToString(para, "\n", "", "", -1, "...", null)));
									}
									continue;
								}
								final LinkReference link;
								link = parseLinkReference(line);
								items.add(link);
							}
							// Video and link lines consume exactly one line.
							i++;
							continue;
						}
						// Recounts the '#' run so the heading text can be cut after the clamped
						// level.
						final int length = line.length();
						int index = 0;
						String hashes;
						while (true) {
							if (index >= length) {
								hashes = line;
								break;
							}
							if (line.charAt(index) != '#') {
								hashes = line.substring(0, index);
								break;
							}
							index++;
						}
						final int level = RangesKt.coerceIn(hashes.length(), 1, 6);
						// "## Title" gives level 2 and text "Title". Any trailing '#' characters
						// remain part of the text.
						items.add(new Heading(level, StringsKt.trim((CharSequence) line.substring(level)).toString()));
					} else {
						items.add(HorizontalRule.INSTANCE);
					}
				}
			}
			i++;
		}

		// Reference definitions keep the order in which they appeared, wherever they were in the
		// source.
		if (!refs.isEmpty()) {
			final ArrayList definitions = new ArrayList(CollectionsKt.collectionSizeOrDefault(refs, 10));
			final int refCount = refs.size();
			int refIndex = 0;
			while (refIndex < refCount) {
				final Object element = refs.get(refIndex);
				refIndex++;
				final ReferenceEntry ref = (ReferenceEntry) element;
				definitions.add(new LinkDefinition(ref.key, ref.value));
			}
			items.add(new LinkDefinitionList(definitions));
		}

		return items;
	}

	/**
	 * Leading whitespace of any width is ignored. The fence needs a run of at least three '`' or
	 * '~'. Whatever follows the run, trimmed, is the info string. "~~~ kotlin" gives ('~', 3,
	 * "kotlin"), and "``` a`b" gives null.
	 */
	public static final CodeFence parseCodeFence(final String line) {
		final String trimmed = StringsKt.trimStart((CharSequence) line).toString();
		if (trimmed.length() >= 3) {
			final char fenceChar = trimmed.charAt(0);
			if (fenceChar == '`' || fenceChar == '~') {
				final int length = trimmed.length();
				int index = 0;
				String fence;
				while (true) {
					if (index >= length) {
						fence = trimmed;
						break;
					}
					if (trimmed.charAt(index) != fenceChar) {
						fence = trimmed.substring(0, index);
						break;
					}
					index++;
				}
				final int fenceLength = fence.length();
				if (fenceLength < 3) {
					return null;
				}
				final String infoString = StringsKt.trim((CharSequence) trimmed.substring(fenceLength)).toString();
				// A backtick fence may not carry backticks in its info string.
				if (fenceChar == '`' && StringsKt.contains(infoString, '`', false)) {
					return null;
				}
				// A blank info string is stored as null rather than an empty string.
				final String info = !StringsKt.isBlank(infoString) ? infoString : null;
				return new CodeFence(fenceChar, fenceLength, info);
			}
		}
		return null;
	}

	// Splits a line into text and inline math segments, leaving code spans untouched.
	public static final List splitInline(final String text) {
		final ArrayList parts = new ArrayList();
		// buf marks where the pending plain text starts. It moves past each math segment so that
		// text is emitted only between segments.
		var buf = 0;
		var i = 0;
		while (i < text.length()) {
			if (text.charAt(i) != '`' || isEscaped(i, text)) {
				if (StringsKt.startsWith(text, "\\(", i, false)) {
					final int start = i + 2;
					final int end = StringsKt.indexOf(text, "\\)", start, false);
					// "\(" needs a matching "\)" with at least one character between them.
					// Otherwise scanning carries on one character later.
					if (end != -1 && end > start) {
						if (buf < i) {
							parts.add(new TextSegment(text.substring(buf, i)));
						}
						parts.add(new MathSegment(text.substring(start, end)));
						buf = end + 2;
						i = buf;
						continue;
					}
				}
				if (text.charAt(i) == '$' && !isEscaped(i, text)) {
					final int start = i + 1;
					final Character next = StringsKt.getOrNull(text, start);
					// A '$' directly followed by another '$' is not an opener here; only the
					// single-dollar form is handled.
					if (next == null || next.charValue() != '$') {
						int end;
						for (end = start; end < text.length() && (text.charAt(end) != '$' || isEscaped(end, text)); end++) {}
						// Rejected when no unescaped closing '$' exists, the content is empty, or
						// the character before the closing '$' is whitespace. In "$5 and $6", the
						// first candidate ends with a space before the second '$', and the second
						// has no closer, so both stay plain text. Scanning resumes just after the
						// rejected '$'.
						if (end >= text.length() || end == start || CharsKt.isWhitespace(text.charAt(end - 1))) {
							i = start;
							continue;
						}
						if (buf < i) {
							parts.add(new TextSegment(text.substring(buf, i)));
						}
						parts.add(new MathSegment(text.substring(start, end)));
						buf = end + 1;
						i = buf;
						continue;
					}
				}
			} else {
				// Skip over a code span up to its closing backtick.
				i++;
				i = StringsKt.indexOf(text, '`', i, false);
				// With no closing backtick, the rest of the text is treated as code and no further
				// math is looked for.
				if (i == -1) {
					i = text.length();
					continue;
				}
			}
			i++;
		}
		if (buf < text.length()) {
			parts.add(new TextSegment(text.substring(buf)));
		}
		// parts is empty only for empty input, which still yields one TextSegment. Example: "a $x$
		// b" gives "a ", math "x" and " b".
		return (List) (parts.isEmpty() ? CollectionsKt.listOf(new TextSegment(text)) : parts);
	}

	/**
	 * Trims whitespace, then outer '|' characters, splits the rest, and trims every resulting
	 * cell.
	 */
	public static final ArrayList splitTableRow(final String line) {
		final Iterable cols;
		cols = (Iterable) StringsKt.split(StringsKt.trim(StringsKt.trim((CharSequence) line).toString(), new char[]{'|'}), new char[0], false, 0);
		final ArrayList destination;
		destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(cols, 10));
		for (Iterator iter = cols.iterator(); iter.hasNext();) {
			final String element;
			element = (String) iter.next();
			destination.add(StringsKt.trim((CharSequence) element).toString());
		}
		return destination;
	}

	// Parses a display math block delimited by \[ \] or $$ $$, on one line or spread over several.
	public static final Pair parseMathBlockAt(final int index, final List lines) {
		final String trimmed = StringsKt.trim((CharSequence) (String) lines.get(index)).toString();
		if (StringsKt.startsWith(trimmed, "\\[", false)) {
			// The single-line form needs more than four characters, so "\[\]" is rejected while
			// "\[x\]" gives body "x".
			if (trimmed.length() > 4 && StringsKt.endsWith(trimmed, "\\]", false)) {
				String body = StringsKt.trim((CharSequence) trimmed.substring(2, trimmed.length() - 2)).toString();
				if (body.length() <= 0) {
					body = null;
				}
				if (body != null) {
					final MathBlock embed = new MathBlock(body);
					final Integer next = index + 1;
					return new Pair(embed, next);
				}
			} else if (trimmed.equals("\\[")) {
				final int startLine = index + 1;
				final Iterator iterator = RangesKt.until(startLine, lines.size()).iterator();
				Object endMarker;
				do {
					final Iterator cursor = iterator;
					if (!cursor.hasNext()) {
						endMarker = null;
						break;
					}
					endMarker = cursor.next();
				} while (!Intrinsics.areEqual(StringsKt.trim((CharSequence) (String) lines.get(((Number) endMarker).intValue())).toString(), "\\]"));
				final Integer endLine = (Integer) endMarker;
				// With no closing line, or an empty body, the result is null and the caller treats
				// the opener as ordinary text.
				if (endLine != null) {
					int end = endLine;
					String body = StringsKt.trim((CharSequence) CollectionsKt.joinToString((Iterable) lines.subList(startLine, end), "\n", "", "", -1, "...", null))
							.toString();
					if (body.length() <= 0) {
						body = null;
					}
					if (body != null) {
						final MathBlock embed = new MathBlock(body);
						// The returned index is one past the closing line, so both delimiter lines
						// are consumed.
						end++;
						final Integer next = end;
						return new Pair(embed, next);
					}
				}
				return null;
			}
		} else if (StringsKt.startsWith(trimmed, "$$", false)) {
			// Mirrors the "\[" rules for "$$": "$$x$$" is one line, and a bare "$$" opens a block
			// closed by a bare "$$".
			if (trimmed.length() > 4 && StringsKt.endsWith(trimmed, "$$", false)) {
				String body = StringsKt.trim((CharSequence) trimmed.substring(2, trimmed.length() - 2)).toString();
				if (body.length() <= 0) {
					body = null;
				}
				if (body != null) {
					final MathBlock embed = new MathBlock(body);
					final Integer next = index + 1;
					return new Pair(embed, next);
				}
			} else if (trimmed.equals("$$")) {
				final int startLine = index + 1;
				final Iterator iterator = RangesKt.until(startLine, lines.size()).iterator();
				Object endMarker;
				do {
					final Iterator cursor = iterator;
					if (!cursor.hasNext()) {
						endMarker = null;
						break;
					}
					endMarker = cursor.next();
				} while (!Intrinsics.areEqual(StringsKt.trim((CharSequence) (String) lines.get(((Number) endMarker).intValue())).toString(), "$$"));
				final Integer endLine = (Integer) endMarker;
				if (endLine != null) {
					int end = endLine;
					String body = StringsKt.trim((CharSequence) CollectionsKt.joinToString((Iterable) lines.subList(startLine, end), "\n", "", "", -1, "...", null))
							.toString();
					if (body.length() <= 0) {
						body = null;
					}
					if (body != null) {
						final MathBlock embed = new MathBlock(body);
						end++;
						final Integer next = end;
						return new Pair(embed, next);
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Needs mediaLinkRegex to match from the first character and group 2 to be non-blank after
	 * trimming. The trimmed group 1 becomes the label.
	 */
	public static final LinkReference parseLinkReference(final String line) {
		final MatchResult match = mediaLinkRegex.matchAt(line, 0);
		if (match != null) {
			final String url = StringsKt.trim((CharSequence) match.getGroupValues().get(2)).toString();
			if (url.length() != 0) {
				return new LinkReference(url, StringsKt.trim((CharSequence) match.getGroupValues().get(1)).toString());
			}
		}
		return null;
	}

	/**
	 * Accepts the same link form as parseLinkReference but keeps only URLs that look like video.
	 */
	public static final VideoEmbed parseVideoEmbed(final String line) {
		final MatchResult match = mediaLinkRegex.matchAt(line, 0);
		if (match != null) {
			final String url = StringsKt.trim((CharSequence) match.getGroupValues().get(2)).toString();
			if (url.length() != 0) {
				// The extension is the lower-cased text after the last '.', or empty when there is
				// none. A URL starting with "video/" in any case is accepted without it.
				final String extension = StringsKt.substringAfterLast(url, '.', "").toLowerCase(Locale.ROOT);
				if (CollectionsKt.listOf(new String[] { "", "", "", "", "", "" }).contains(extension)
						|| StringsKt.startsWith(url, "video/", true)) {
					return new VideoEmbed(url, StringsKt.trim((CharSequence) match.getGroupValues().get(1)).toString());
				}
			}
		}
		return null;
	}
}

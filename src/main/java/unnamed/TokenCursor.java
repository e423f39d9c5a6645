/*
 * Cursor over a fixed token list, with a push-back deque in front of it. The current token is the
 * deque head when the deque has items, and otherwise the list entry at index. A CommandToken or
 * BeginToken as current is unsettled, and the next peek lets reader expand it first. busy blocks
 * that expansion while it runs and inside the guarded helpers. history is created on the first
 * pushBack and from then on records each token left, for backward lookAhead.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final
class TokenCursor {
	public final
	List	tokens;
	public
	int		index;
	public
	Token	current;
	public
	ArrayDeque		pushedBack;
	public
	Token	last;
	public
	ArrayList history;
	public
	MacroExpander reader;
	public
	ArrayList	marks;
	public
	boolean	busy;
	public
	boolean	settled;

	public
	TokenCursor(List tokens) {
		this.tokens = tokens;
		Token firstToken = (Token) CollectionsKt.firstOrNull(tokens);
		this.current = firstToken;
		// A leading command or begin token stays unsettled, so the first peek expands it.
		this.settled = !(firstToken instanceof CommandToken) && !(firstToken instanceof BeginToken);
	}

	/* 将非原样且含 '#' 的文本 token 拆分为单字符 token，其余 token 直接加入列表。 */
	public static
	void splitTokens(ArrayList tokenList, Token token) {
		if (token instanceof TextToken) {
			TextToken textToken = (TextToken) token;
			String valText = textToken.text;
			if (!textToken.literal && StringsKt.contains((CharSequence) valText, '#', false)) {
				int nextStartPos = 0;
				int strLen = valText.length();
				// 循环获取每个字符
				while (nextStartPos < strLen) {
					// Two chars are taken for a surrogate pair; non-literal "a#" becomes "a" and
					// "#", and each piece keeps the whole original range.
					int charOffset = Character.isHighSurrogate(valText.charAt(nextStartPos)) &&
									 nextStartPos + 1 < strLen &&
									 Character.isLowSurrogate(valText.charAt(nextStartPos + 1)) ? 2 : 1;
					TextToken splittedToken = new TextToken(valText.substring(nextStartPos, nextStartPos += charOffset), textToken.range, 4);
					tokenList.add(splittedToken);
				}
				return;
			}
		}
		tokenList.add(token);
	}

	/* 前进到下一个 token，记录并返回离开的 token */
	public final
	Token advance() {
		// Peeking first makes any pending expansion happen before the token is left and returned.
		Token peekedToken = this.peekToken();
		ArrayDeque pushedBackGs = this.pushedBack;
		if (pushedBackGs != null && !pushedBackGs.isEmpty()) {
			// 回推队列不为空，移除第一个元素
			pushedBackGs.removeFirst();
		} else {
			// 移动索引
			this.index++;
		}
		Token firstPushed = pushedBackGs != null && !pushedBackGs.isEmpty() ? (Token) pushedBackGs.first() : null;
		Token currentToken = firstPushed != null ? firstPushed : (Token) CollectionsKt.getOrNull(this.tokens, this.index);
		this.current = currentToken;
		if (peekedToken != null && this.history != null) {
			this.history.add(peekedToken);
		}
		this.last = peekedToken;
		Token cToken = this.current;
		this.settled = !(cToken instanceof CommandToken) && !(cToken instanceof BeginToken);
		return peekedToken;
	}

	/* 从文本 token 中切出第一个字符 token，剩余部分回推 */
	public final
	TextToken takeChar() {
		Token current = this.peekToken();
		TextToken textToken = current instanceof TextToken ? (TextToken) current : null;
		if (textToken == null) {
			return null;
		} else {
			SourceRange erSpan = textToken.range;
			String valString = textToken.text;

			// One code point is taken, two chars for a surrogate pair, and the new range end is
			// clamped to the old one; for example "abc" at 10..13 yields "a" at 10..11 and pushes
			// back "bc" at 11..13.
			int takeBytes = valString.length() > 1 && Character.isHighSurrogate(valString.charAt(0)) && Character.isLowSurrogate(valString.charAt(1)) ? 2 : 1;
			int erSpan2End = erSpan.start + takeBytes;
			int erSpanEnd = erSpan.end;
			if (erSpan2End > erSpanEnd) {
				erSpan2End = erSpanEnd;
			}

			String firstPart = valString.substring(0, takeBytes);
			TextToken token = new TextToken(firstPart, new SourceRange(erSpan.start, erSpan2End), 4);
			// advance consumes the whole token first, so the remainder pushed back afterwards
			// becomes the new current.
			this.advance();
			if (takeBytes < valString.length()) {
				String secondPart = valString.substring(takeBytes);
				TextToken restToken = new TextToken(secondPart, new SourceRange(erSpan2End, erSpanEnd), 4);
				this.pushBack(CollectionsKt.listOf(restToken));
			}

			// advance recorded the whole token, so last and the newest history entry are replaced
			// with the character actually returned.
			this.last = token;
			ArrayList historyList = this.history;
			if (historyList != null && !historyList.isEmpty()) {
				int historySize = historyList.size();
				historyList.set(historySize - 1, token);
			}
			return token;
		}
	}

	public final
	void pushBack(List resultTokens) {
		if (!resultTokens.isEmpty()) {
			ArrayDeque pushedBackGs = this.pushedBack;
			if (pushedBackGs == null) {
				pushedBackGs = new ArrayDeque();
				this.pushedBack = pushedBackGs;
			}

			if (this.history == null) {
				// History is seeded with the tokens already consumed from the list, so backward
				// lookups keep working once tokens come from the deque.
				Collection listPart = (Collection) CollectionsKt.take((Iterable) this.tokens, this.index);
				this.history = new ArrayList(listPart);
			}

			int lastIndex = resultTokens.size() - 1;
			if (lastIndex >= 0) {
				// 逆序
				while(true) {
					// Adding from the last element backwards with addFirst keeps the pushed order:
					// pushing [x, y] in front of [z] gives [x, y, z].
					Token pushedToken = (Token)resultTokens.get(lastIndex);
					// 压入
					pushedBackGs.addFirst(pushedToken);
					--lastIndex;
					if (lastIndex < 0) {
						break;
					}
				}
			}

			Token firstToken = (Token) pushedBackGs.first();
			this.current = firstToken;
			this.settled = !(firstToken instanceof CommandToken) && !(firstToken instanceof BeginToken);
		}
	}

	/* 检查游标是否已到末尾：没有 token 或位于 Eof Token。 */
	public final
	boolean isAtEnd() {
		Token currentToken = this.peekToken();
		return currentToken == null || currentToken instanceof EofToken;
	}

	/* 返回当前 token；未稳定时先让 reader 展开宏 token。 */
	public final
	Token peekToken() {
		// While busy, nested calls return current without expanding it.
		if (!this.settled && !this.busy) {
			this.busy = true;
			try {
				while (true) {
					Token current = this.current;
					if (!(current instanceof CommandToken) && !(current instanceof BeginToken)) {
						break;
					}
					MacroExpander reader = this.reader;
					// The loop stops when there is no reader or the reader declines. settled is
					// set anyway, so a remaining command token is not retried until advance or
					// pushBack clears the flag.
					if (reader == null || !reader.expandNextLimited()) {
						break;
					}
				}
				this.settled = true;
			} finally {
				this.busy = false;
			}

		}
		return this.current;
	}

	/* 按偏移查看 token：负数回看历史，正数先看回推队列再看原列表。 */
	public final
	Token lookAhead(int zeroOffset) {
		List priorSequence = this.tokens;
		if (zeroOffset < 0) {
			// -1 returns last; deeper offsets count from the end of history, so -2 is history[size
			// - 2], and before any pushBack they read tokens[index + offset].
			if (zeroOffset == -1) {
				return this.last;
			} else {
				ArrayList backwardHistory = this.history;
				return backwardHistory != null ? (Token) CollectionsKt.getOrNull(backwardHistory, backwardHistory.size() + zeroOffset) : (Token) CollectionsKt.getOrNull(priorSequence, this.index + zeroOffset);
			}
		} else {
			Token currentToken = this.peekToken();
			if (zeroOffset == 0) {
				return currentToken;
			} else {
				ArrayDeque pushedBackStuff = this.pushedBack;
				if (pushedBackStuff == null) {
					return (Token) CollectionsKt.getOrNull(priorSequence, this.index + zeroOffset);
				} else {
					// Offsets below the deque size read the deque, whose item 0 is current, and
					// larger offsets skip past it; with deque [a, b], index 5 and offset 3 the
					// result is tokens[6], and out-of-range reads give null.
					int cursorPos = pushedBackStuff.size();
					return zeroOffset < cursorPos ? (Token) pushedBackStuff.get(zeroOffset) : (Token) CollectionsKt.getOrNull(priorSequence, this.index + zeroOffset - cursorPos);
				}
			}
		}
	}

	public final
	SourceRange rangeAt(int startPos) {
		Token lastToken = this.last;
		int endPos;
		// The range ends where the last token left ends, or at 0 when there is no last token or it
		// has no range.
		if (lastToken != null) {
			SourceRange pos = lastToken.getRange();
			if (pos != null) {
				endPos = pos.end;
				return new SourceRange(startPos, endPos);
			}
		}

		endPos = 0;
		return new SourceRange(startPos, endPos);
	}

	public final
	Object runGuarded(Function0 action) {
		// The previous busy value is restored rather than cleared, so guarded calls can nest.
		boolean interiorBusyVal = this.busy;
		this.busy = true;
		try {
			return action.invoke();
		} finally {
			this.busy = interiorBusyVal;
		}
	}

	public final
	List collectLeading() {
		// TokenCursorTask runs with 1 while busy, so peeks inside it expand nothing;
		// collectTrailing does the same with 0.
		return (List) this.runGuarded(new TokenCursorTask(this, 1));
	}

	public final
	Token nextSafe() {
		boolean backupBusy = this.busy;
		this.busy = true;
		try {
			// With busy set nothing expands here; a non-literal text token is consumed one code
			// point at a time, and any other token is consumed whole.
			if (this.isAtEnd()) {
				return null;
			} else {
				Token currentToken = this.peekToken();
				TextToken textToken = currentToken instanceof TextToken ? (TextToken) currentToken : null;
				return textToken != null && !textToken.literal ? this.takeChar() : this.advance();
			}
		} finally {
			this.busy = backupBusy;
		}
	}

	public final
	List collectTrailing() {
		return (List) this.runGuarded(new TokenCursorTask(this, 0));
	}

	public final
	void reportError(String message, MathErrorCode source) {
		ArrayList localMarks = this.marks;
		if (localMarks != null) {
			Token currentToken = this.peekToken();
			SourceRange errorSrc;
			// The position falls back from the current token to the last token left, and then to
			// SourceRange.EMPTY.
			if (currentToken == null || (errorSrc = currentToken.getRange()) == null) {
				// 当前 token 没有位置时，使用上一个 token 的位置
				currentToken = this.lookAhead(-1);
				if (currentToken != null) {
					errorSrc = currentToken.getRange();
				} else {
					// 没有上一个 token 时使用空位置
					errorSrc = SourceRange.EMPTY;
				}
			}
			Severity severity = Severity.ERROR;
			ParseIssue diagnostic = new ParseIssue(errorSrc, message, severity, source);
			localMarks.add(diagnostic);
		}
	}

	/* 跳过所有可忽略的 token。 */
	public final
	void skipIgnored() {
		// The loop runs while the current token, after any pending expansion, is a
		// WhitespaceToken, and it stops at the end because null is not whitespace.
		while (this.peekToken() instanceof WhitespaceToken) {
			this.advance();
		}
	}
}

/*
 * Turns a token list into a tree of math nodes by recursive descent. parseUntil gathers
 * expressions until a stop predicate accepts the next token, parseExpression reads one atom and
 * then any primes and scripts, and parseAtom picks a node from the kind of the next token: text,
 * command, environment, group, delimiter or punctuation. Braced groups and environments run
 * between pushScope and popScope, so values stored through putScoped inside them are rolled back
 * when they close. Parse problems are added to errors as ParseIssue entries rather than thrown,
 * and parsing continues past them. The constructor ties a TokenCursor, a TexArrayParser and a
 * MacroExpander back to this instance, so all of them share its cursor, error list and scoped
 * tables.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Parses tokens into a LaTeX math AST.
 */
public final class MathTokenizer {
  /**
   * Collected ParseIssue entries. The constructor also hands this same list to the cursor as its
   * marks, so both add to one list.
   */
  public final ArrayList errors;
  /**
   * Current nesting level. pushScope raises it and popScope lowers it, and putScoped uses it as
   * the key under which overwritten values are saved.
   */
  public int groupDepth;
  /**
   * When set, the next setStringVar call stores globally. setStringVar clears it afterwards, so it
   * lasts for one assignment only.
   */
  public boolean globalFlag;
  public final TexArrayParser environmentParser;
  public final MacroExpander commandParser;
  public final TokenCursor tokens;
  /**
   * The value tables are created lazily on the first store. A null table means nothing has been
   * stored yet, and popScope skips it.
   */
  public LinkedHashMap<String, String> localCounters;
  public LinkedHashMap localMacros;
  public LinkedHashMap localStrings;
  public LinkedHashMap stringVars;
  /**
   * Each scope map goes from a group depth to a map of names and the values they held before their
   * first change at that depth. A null value there means the name was absent.
   */
  public Map counterScope;
  public Map macroScope;
  public Map stringScope;
  public Map stringVarScope;


  /**
   * The expander is built before the cursor's reader is set to it, because the expander needs this
   * instance first. After that, the cursor, the environment parser and the expander all refer back
   * to the same state.
   */
  public MathTokenizer(int mode, List tokenList) {
    this.tokens = new TokenCursor(tokenList);
    this.errors = new ArrayList();

    this.environmentParser = new TexArrayParser(this);
    MacroSettings state = new MacroSettings(this, 19);

    this.commandParser = new MacroExpander(this, state);
    this.tokens.reader = commandParser;
    this.tokens.marks = errors;
  }

  /**
   * Returns true for a Superscript, or for a Subscript whose chain of bases ends in one.
   * parseExpression uses it to detect a second superscript. For example, in x'_1 the result is a
   * Subscript over a Superscript, so a further ' or ^ counts as a double superscript.
   */
  public static boolean isPrimed(MathNode node) {
    if (node instanceof Superscript) {
      return true;
    }
    if (node instanceof Subscript) {
      return isPrimed(((Subscript) node).base);
    }
    return false;
  }

  /**
   * Treats a Group with hasNoContent set, and any Row, Block or Cluster with no items, as an empty
   * script-like marker. mergeScripts then wraps the nodes that follow such a marker. Every other
   * node kind returns false.
   */
  public static boolean isEmptyAtom(MathNode node) {
    if (node instanceof Group) {
      return ((Group) node).hasNoContent;
    }
    if (node instanceof Row) {
      return ((Row) node).items.isEmpty();
    }
    if (node instanceof Block) {
      return ((Block) node).items.isEmpty();
    }
    if (node instanceof Cluster) {
      return ((Cluster) node).items.isEmpty();
    }
    return false;
  }

  /**
   * Moves the collected nodes into the result, wrapped in the pending script-like nodes
   * (innermost last) when there are any.
   */
  public static final void flushGroup(ArrayList group, ArrayList scripts, ArrayList result, MathTokenizer parser) {
    // With an empty run there is nothing to wrap. The pending scripts stay in place for the next
    // run.
    if (group.isEmpty()) {
      return;
    }
    if (!scripts.isEmpty()) {
      // Takes a copy because group is cleared at the end while the wrapped nodes still refer to
      // these items.
      List items = CollectionsKt.toList(group);
      MathNode body;
      // A single item is wrapped directly, without a GroupNode around it.
      if (items.size() == 1) {
        body = (MathNode) items.get(0);
      } else {
        // The GroupNode's span is the union of the items' ranges, and items without a range are
        // ignored. For example, ranges [2,5] and [7,9] give [2,9]. If no item has a range, the
        // span is null.
        ArrayList ranges = new ArrayList();
        for (MathNode item : (Iterable<MathNode>) items) {
          SourceRange range = item.getSourceRange();
          if (range != null) {
            ranges.add(range);
          }
        }

        Iterator iterator = ranges.iterator();
        SourceRange span;
        if (!iterator.hasNext()) {
          span = null;
        } else {
          span = (SourceRange) iterator.next();
          while (iterator.hasNext()) {
            SourceRange next = (SourceRange) iterator.next();
            int start = Math.min(span.start, next.start);
            int end = Math.max(span.end, next.end);
            span = new SourceRange(start, end);
          }
        }
        body = new GroupNode(items, span);
      }

      // Walks the scripts from last to first, so the last script wraps the body directly and the
      // first ends up outermost. For example, scripts [A, B] around body b give A(B(b)).
      ListIterator reversed = scripts.listIterator(scripts.size());
      while (true) {
        ListIterator delegate = reversed;
        if (!delegate.hasPrevious()) {
          break;
        }
        MathNode script = (MathNode) delegate.previous();
        // Each of the four kinds is handled the same way. The copy holds only the body, and its
        // range is widened to cover the body. If the script has no range, the body's range is
        // used. If the body has none, the script's range is kept.
        if (script instanceof Group) {
          Group group1 = (Group) script;
          List wrapped = CollectionsKt.listOf(body);
          SourceRange range = group1.range;
          SourceRange bodyRange = body.getSourceRange();
          if (range != null && bodyRange != null) {
            range = new SourceRange(Math.min(range.start, bodyRange.start), Math.max(range.end, bodyRange.end));
          } else if (range == null) {
            range = bodyRange;
          }
          body = Group.copy(group1, wrapped, range, 2);
          continue;
        }
        if (script instanceof Row) {
          Row row = (Row) script;
          List wrapped = CollectionsKt.listOf(body);
          SourceRange range = row.range;
          SourceRange bodyRange = body.getSourceRange();
          if (range != null && bodyRange != null) {
            range = new SourceRange(Math.min(range.start, bodyRange.start), Math.max(range.end, bodyRange.end));
          } else if (range == null) {
            range = bodyRange;
          }
          body = Row.copy(row, wrapped, range, 2);
          continue;
        }
        if (script instanceof Block) {
          Block block = (Block) script;
          List wrapped = CollectionsKt.listOf(body);
          SourceRange range = block.range;
          SourceRange bodyRange = body.getSourceRange();
          if (range != null && bodyRange != null) {
            range = new SourceRange(Math.min(range.start, bodyRange.start), Math.max(range.end, bodyRange.end));
          } else if (range == null) {
            range = bodyRange;
          }
          body = Block.copy(block, wrapped, range, 2);
          continue;
        }
        if (script instanceof Cluster) {
          Cluster cluster = (Cluster) script;
          List wrapped = CollectionsKt.listOf(body);
          SourceRange range = cluster.range;
          SourceRange bodyRange = body.getSourceRange();
          if (range != null && bodyRange != null) {
            range = new SourceRange(Math.min(range.start, bodyRange.start), Math.max(range.end, bodyRange.end));
          } else if (range == null) {
            range = bodyRange;
          }
          body = Cluster.copy(cluster, wrapped, range, 2);
        }
      }

      result.add(body);
    } else {
      // With no pending scripts, the run's nodes pass through unchanged and in order.
      result.addAll(group);
    }

    // Clearing lets the caller reuse the same buffer for the next run.
    group.clear();
  }

  /**
   * Stores a value; inside a group the previous value is remembered per depth so that popScope
   * can restore it. A global assignment drops the remembered values instead.
   */
  public final Map putScoped(Map map, Map scope, String name, Object value, boolean global) {
    // A global store removes the name from every saved level. No later popScope can then put an
    // older value back over it.
    if (global) {
      if (scope != null) {
        Collection levels = scope.values();
        if (levels != null) {
          for (Map level : (Collection<Map>) levels) {
            level.remove(name);
          }
        }
      }
    } else if (this.groupDepth > 0) {
      // At depth zero nothing is saved, because no group will close to restore it. The value is
      // simply stored.
      if (scope == null) {
        scope = new LinkedHashMap();
      }

      Integer depth = groupDepth;
      Object saved = scope.get(depth);
      if (saved == null) {
        saved = new LinkedHashMap();
        scope.put(depth, saved);
      }

      Map savedLevel = (Map) saved;
      // Only the first change at a given depth is saved, so popScope restores the value from
      // before the group. For example, with a=1, setting a=2 and then a=3 at depth 1 saves a=1
      // once. A name that was absent is saved as null.
      if (!savedLevel.containsKey(name)) {
        savedLevel.put(name, map.get(name));
      }
    }

    map.put(name, value);
    // The scope map may have been created here, so callers must store the returned map back into
    // their field.
    return scope;
  }

  /**
   * Creates the macro table on first use and stores the definition under its name. The returned
   * scope map is kept so that popScope can undo local definitions.
   */
  public final void addMacro(MacroDefinition def, boolean global) {
    LinkedHashMap macros = this.localMacros;
    if (macros == null) {
      macros = new LinkedHashMap();
      this.localMacros = macros;
    }

    macroScope = putScoped(macros, macroScope, def.name, def, global);
  }

  /**
   * Local or global depending on globalFlag. The flag is reset after every call, so it applies to
   * exactly one assignment.
   */
  public final void setStringVar(String name, String value) {
    LinkedHashMap vars = this.stringVars;
    if (vars == null) {
      vars = new LinkedHashMap();
      this.stringVars = vars;
    }

    stringVarScope = putScoped(vars, stringVarScope, name, value, this.globalFlag);
    globalFlag = false;
  }

  /**
   * Temporarily swaps a fresh cursor into the expander, built from the given tokens with an
   * EofToken appended, and returns the tokens read from it. Command tokens are returned as copies
   * rather than as read. The finally block puts back the expander's previous stream even if
   * reading throws.
   */
  public final List parseFrom(List tokenList) {
    MacroExpander expander = this.commandParser;
    TokenCursor saved = expander.stream;
    TokenCursor cursor =
        new TokenCursor(
            (ArrayList) CollectionsKt.plus(
                (Collection) tokenList,
                new EofToken(SourceRange.EMPTY)));
    expander.stream = cursor;
    cursor.reader = expander;

    try {
      List result = CollectionsKt.createListBuilder();

      while (!cursor.isAtEnd()) {
        Token token = cursor.advance();
        // A null token also ends the loop, alongside the isAtEnd check.
        if (token == null) {
          break;
        }

        if (token instanceof CommandToken) {
          token = CommandToken.copy((CommandToken) token, null, true, false, 11);
        }

        result.add(token);
      }

      return CollectionsKt.build(result);
    } finally {
      expander.stream = saved;
    }
  }

  /**
   * Before any macro is defined this returns an empty map, so callers need no null check.
   * Otherwise it returns the live table itself.
   */
  public final Map getMacros() {
    Map macros = this.localMacros;
    return macros == null ? MapsKt.emptyMap() : macros;
  }

  /**
   * Looks the name up in the macros of the expander's settings. With no macro, the answer comes
   * from MacroExpander.isDefinedCommand. An alias macro counts as unknown when its body starts
   * with a command that is not defined, and any other macro counts as known. An alias body must be
   * non-empty, because first throws on an empty list.
   */
  public final boolean isKnownCommand(String name) {
    MacroExpander expander = this.commandParser;

    MacroDefinition def = (MacroDefinition) expander.settings.getMacros().get(name);
    if (def == null) {
      return MacroExpander.isDefinedCommand(name);
    }

    if (def.isAlias) {
      Token first = (Token) CollectionsKt.first(def.body);
      if (first instanceof CommandToken
          && !MacroExpander.isDefinedCommand(((CommandToken) first).name)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Attaches the nodes following each empty script-like node to it; a later node of the same kind
   * replaces the earlier one. Spacing right after such a node is skipped.
   */
  public final List mergeScripts(List items) {
    Iterable iterable = (Iterable) items;
    // A first scan checks for any empty marker. If there is none, the original list is returned
    // without copying.
    if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
      for (MathNode item : (Iterable<MathNode>) iterable) {
        if (isEmptyAtom(item)) {
          // For example, [a, {}, b, c] gives [a, copy of {} holding GroupNode(b, c)].
          ArrayList result = new ArrayList();
          ArrayList scripts = new ArrayList();
          ArrayList group = new ArrayList();
          int i = 0;
          // Nodes before the first marker are wrapped in no scripts. After each marker, the
          // following run is wrapped in all scripts collected so far. For example, [G, a, R, b],
          // with G an empty Group and R an empty Row, gives [G(a), G(R(b))].
          while (i < items.size()) {
            MathNode node = (MathNode) items.get(i);
            if (isEmptyAtom(node)) {
              // A marker first closes the current run, wrapping it in the scripts seen so far,
              // before it joins the scripts itself.
              flushGroup(group, scripts, result, this);
              // Searches from the end for a script of the same kind. If one is found, the marker
              // replaces it in place, keeping its position. Otherwise it is appended. For example,
              // scripts [Row r1, Group g1] and a new Row r2 give [r2, g1].
              ListIterator iterator = scripts.listIterator(scripts.size());
              int index;
              while (true) {
                if (!iterator.hasPrevious()) {
                  index = -1;
                  break;
                }
                MathNode previous = (MathNode) iterator.previous();
                if (previous instanceof Group && node instanceof Group
                    || previous instanceof Row && node instanceof Row
                    || previous instanceof Block && node instanceof Block
                    || previous instanceof Cluster && node instanceof Cluster) {
                  index = iterator.nextIndex();
                  break;
                }
              }

              if (index >= 0) {
                scripts.set(index, node);
              } else {
                scripts.add(node);
              }

              // Skips the marker and any spacing nodes right after it, so leading spacing is never
              // wrapped.
              do {
                i++;
              } while (i < items.size() && items.get(i) instanceof SpacingNode);
              continue;
            }

            group.add(node);
            i++;
          }

          // The final flush wraps the trailing run. A marker at the very end has no run after it,
          // so it produces no output, because flushGroup ignores an empty run.
          flushGroup(group, scripts, result, this);
          return result;
        }
      }
    }

    return items;
  }

  /**
   * Parses a command argument: a single token or a {group}.
   *
   * TeX reads exactly one token as an argument, not a full expression.
   */
  public final MathNode parseArgument() throws Exception {
    TokenCursor cursor;
    // Whitespace before the argument is consumed and never becomes part of it.
    while (true) {
      cursor = this.tokens;
      if (!(cursor.peekToken() instanceof WhitespaceToken)) {
        break;
      }
      cursor.advance();
    }

    Token token = cursor.peekToken();
    if (token instanceof BraceOpenToken) {
      return this.parseGroup();
    }

    // Text tokens are read through takeChar rather than advance. A null from it makes the whole
    // argument null.
    if (token instanceof TextToken) {
      TextToken text = cursor.takeChar();
      if (text == null) {
        return null;
      }
      String value = text.text;
      SourceRange r = text.range;
      return new TextNode(r, value);
    }

    // Anything else is parsed as one atom, so primes and scripts after it are not taken into the
    // argument.
    return this.parseAtom();
  }

  /**
   * Parses a full expression: one atom followed by optional prime and sub/superscript. Prime can
   * stack with a following superscript: x''^2 = (x′′)².
   */
  public final MathNode parseExpression() throws Exception {
    // startPos is the start of the next token's range. If that token has no range, it is the end
    // of the previous token's range, or 0 if neither exists. Every node built below spans from
    // startPos to the cursor's position via rangeAt.
    TokenCursor cursor = this.tokens;
    Token cur = cursor.peekToken();
    SourceRange range;
    int startPos;
    if (cur != null && (range = cur.getRange()) != null) {
      startPos = range.start;
    } else {
      Token previous = cursor.lookAhead(-1);
      if (previous != null) {
        SourceRange previousRange = previous.getRange();
        if (previousRange != null) {
          startPos = previousRange.end;
        } else {
          startPos = 0;
        }
      } else {
        startPos = 0;
      }
    }

    MathNode result = this.parseAtom();
    if (result == null) {
      return null;
    }

    // Keeps attaching primes, superscripts and subscripts until the next token is none of these.
    while (true) {
      cur = cursor.peekToken();
      if (cur instanceof PrimeToken) {
        // Consecutive primes are collected into one group of prime symbols. For example, x'' gives
        // Superscript(x, {′,′}).
        ArrayList primes = new ArrayList();
        while (cursor.peekToken() instanceof PrimeToken) {
          Token prime = cursor.advance();
          SourceRange primeRange = ((PrimeToken) prime).range;
          primes.add(new SymbolNode("prime", "\u2032", primeRange));
        }

        // The primes have already been consumed, so they are dropped and the error is reported at
        // the first prime. The loop then goes on with the next token.
        if (isPrimed(result)) {
          SourceRange errorRange = ((PrimeToken) cur).range;
          this.errors.add(
              new ParseIssue(
                  errorRange,
                  "Double superscript",
                  Severity.ERROR,
                  MathErrorCode.INVALID_ARGUMENT));
          continue;
        }

        GroupNode primeSequence = new GroupNode(primes, (SourceRange) null);
        SourceRange fullRange = cursor.rangeAt(startPos);
        result = new Superscript(result, primeSequence, fullRange);
        continue;
      }

      if (cur instanceof SuperscriptToken) {
        cursor.advance();
        // A missing argument becomes empty text, so the Superscript always has a script.
        MathNode script = this.parseArgument();
        if (script == null) {
          script = new TextNode((SourceRange) null, "");
        }

        // When the existing superscript holds only primes, the new script is appended to that
        // group instead of nesting. For example, x'^2 gives Superscript(x, {′,2}). Any non-prime
        // item leaves the block and goes on to the double-superscript check.
        primeScript:
        {
          if (result instanceof Superscript) {
            Superscript superscript = (Superscript) result;
            MathNode existing = superscript.script;
            if (existing instanceof GroupNode) {
              List existingItems = ((GroupNode) existing).items;
              if (!existingItems.isEmpty()) {
                for (MathNode item : (Iterable<MathNode>) existingItems) {
                  if (item instanceof SymbolNode
                      && Intrinsics.areEqual(((SymbolNode) item).name, "prime")) {
                    continue;
                  }
                  break primeScript;
                }

                // only primes so far: the superscript joins them
                SourceRange fullRange = cursor.rangeAt(startPos);
                ArrayList merged = (ArrayList) CollectionsKt.plus((Collection) ((GroupNode) existing).items, script);
                result = Superscript.copy(superscript, null, new GroupNode(merged, (SourceRange) null), fullRange, 1);
                continue;
              }
            }
          }
        }

        // The ^ and its argument were already consumed, so the argument is discarded along with
        // the error.
        if (isPrimed(result)) {
          SourceRange errorRange = ((SuperscriptToken) cur).range;
          this.errors.add(
              new ParseIssue(
                  errorRange,
                  "Double superscript",
                  Severity.ERROR,
                  MathErrorCode.INVALID_ARGUMENT));
          continue;
        }

        SourceRange fullRange = cursor.rangeAt(startPos);
        result = new Superscript(result, script, fullRange);
        continue;
      }

      // Any token other than a prime, ^ or _ ends the expression and leaves that token unread.
      if (!(cur instanceof SubscriptToken)) {
        return result;
      }

      cursor.advance();
      MathNode script = this.parseArgument();
      if (script == null) {
        script = new TextNode((SourceRange) null, "");
      }

      // Each _ wraps the current result in a new Subscript that spans from startPos to the current
      // position.
      SourceRange fullRange = cursor.rangeAt(startPos);
      result = new Subscript(result, script, fullRange);
    }
  }

  /**
   * Parses a single atom: one token or one command/environment. Returns null if no atom is present.
   */
  public final MathNode parseAtom() throws Exception {
    TokenCursor cursor = this.tokens;
    Token token = cursor.peekToken();
    // The token's literal flag chooses between CommandText and a plain TextNode with the same text
    // and range.
    if (token instanceof TextToken) {
      cursor.advance();
      TextToken text = (TextToken) token;
      boolean special = text.literal;
      String value = text.text;
      SourceRange r = text.range;
      if (special) {
        return new CommandText(value, r, null, 4);
      }
      return new TextNode(r, value);
    }

    if (token instanceof CommandToken) {
      CommandToken cmd = (CommandToken) token;
      int startPos = cmd.range.start;
      cursor.advance();
      String name = cmd.name;
      MacroExpander expander = this.commandParser;
      CommandTable registry = MacroExpander.commands;
      MathTokenizer parser = expander.settings;
      TokenCursor stream = expander.getStream();
      // A registered handler parses the command first. Only when there is no handler, or the
      // handler returns null, does the fallback below build a node.
      CommandParser2 handler = (CommandParser2) registry.handlers.get(name);
      MathNode result;
      if (handler == null) {
        result = null;
      } else {
        result = handler.parse(stream, parser, name);
      }

      if (result == null) {
        // ce and cf bypass the symbol and command fallbacks. Their content is gathered by the
        // expander's settings into a GroupNode.
        if (!name.equals("ce") && !name.equals("cf")) {
          // An empty name is a backslash at the end of input. The error is placed at the previous
          // token's range, or at 0..0 if there is none, and the backslash is kept as literal text.
          if (name.length() == 0) {
            Token previous = expander.getStream().lookAhead(-1);
            SourceRange r;
            if (previous == null || (r = previous.getRange()) == null) {
              r = new SourceRange(0, 0);
            }
            parser.errors.add(
                new ParseIssue(
                    r,
                    "Trailing backslash does not form a control sequence",
                    Severity.ERROR,
                    MathErrorCode.UNKNOWN_COMMAND));
            result = new TextNode((SourceRange) null, "\\");
          } else {
            // A name with an entry in the symbol table becomes a SymbolNode. Any other name
            // becomes a generic Command.
            String symbol = (String) MathCommandTable.symbols.get(name);
            if (symbol == null) {
              ArrayList args = new ArrayList();
              // Every braced group that follows directly becomes an argument. The loop stops at
              // the first non-brace token or at a null argument.
              while (expander.getStream().peekToken() instanceof BraceOpenToken) {
                MathNode arg = parser.parseArgument();
                if (arg == null) {
                  break;
                }
                args.add(arg);
              }
              result = new Command((SourceRange) null, name, args, EmptyList.INSTANCE);
            } else {
              result = new SymbolNode(name, symbol, (SourceRange) null);
            }
          }
        } else {
          MacroSettings settings = expander.context;
          MathTokenizer owner = (MathTokenizer) settings.target;
          // When a brace follows, the opening brace is consumed before collecting, and the closing
          // brace is consumed only if present. Otherwise collection runs with the other flag pair.
          if (owner.tokens.peekToken() instanceof BraceOpenToken) {
            owner.tokens.advance();
            ArrayList list = settings.collectList(true, false);
            if (owner.tokens.peekToken() instanceof BraceCloseToken) {
              owner.tokens.advance();
            }
            result = new GroupNode(list, (SourceRange) null);
          } else {
            ArrayList list = settings.collectList(false, true);
            result = new GroupNode(list, (SourceRange) null);
          }
        }
      }

      // Nodes built without a range get one from the command's start to the current cursor
      // position.
      if (result.getSourceRange() == null) {
        return result.withSourceRange(cursor.rangeAt(startPos));
      }
      return result;
    }

    if (token instanceof BeginToken) {
      TexArrayParser envParser = this.environmentParser;
      MathTokenizer parser = envParser.parser;
      // The begin token is consumed through the environment parser's own tokenizer. If the
      // consumed token is not a BeginToken, the atom is null.
      Token next = parser.tokens.advance();
      BeginToken begin;
      if (next instanceof BeginToken) {
        begin = (BeginToken) next;
      } else {
        begin = null;
      }

      if (begin != null) {
        String name = begin.name;
        int startPos = begin.range.start;
        // The body is parsed inside its own scope. popScope runs in the finally block, so
        // definitions made in the environment are undone even if parsing throws.
        parser.pushScope();
        MathNode result;
        try {
          HorizontalAlign align = HorizontalAlign.CENTER;
          Map emptyMap = MapsKt.emptyMap();
          environment:
          {
            genericEnv:
            {
              alignEnv:
              {
                eqnArrayEnv:
                {
                  alignAtEnv:
                  {
                    // Dispatches on the name's hash and then confirms with equals. A hash match
                    // with a different name falls through to genericEnv. break alignAtEnv,
                    // eqnArrayEnv and alignEnv jump to the shared builders after the switch. A
                    // plain break, used by equation, equation* and displaymath, reaches the
                    // Environment built right after it.
                    switch (name.hashCode()) {
                      case -2077778919:
                        {
                          if (!name.equals("subarray")) {
                            break genericEnv;
                          }
                          // subarray reads a preamble before its rows and takes no stretch or
                          // column separator.
                          String preamble = envParser.readText();
                          TableParts table = envParser.parseTable("subarray", false);
                          result = new MatrixNode(
                              table.rows,
                              preamble,
                              table.separators,
                              0.0F,
                              (String) null,
                              52);
                          break environment;
                        }
                      case -2065334377:
                        if (!name.equals("Vmatrix")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case -1565468710:
                        if (!name.equals("gathered")) {
                          break genericEnv;
                        }
                        break alignEnv;
                      case -1552630243:
                        {
                          if (!name.equals("tabular")) {
                            break genericEnv;
                          }
                          // tabular and array read the stretch first, then the arraycolsep string
                          // variable (null when unset), then the preamble, and only then the rows.
                          float stretch = envParser.parseArrayStretch();
                          Map vars = parser.stringVars;
                          String colSep = (String) (vars == null ? emptyMap : vars).get("arraycolsep");
                          String preamble = envParser.readText();
                          TableParts table = envParser.parseTable("tabular", true);
                          result = new TabularNode(
                              table.rows,
                              preamble,
                              null,
                              table.separators,
                              stretch,
                              colSep);
                          break environment;
                        }
                      case -1532427751:
                        if (!name.equals("pmatrix*")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case -1414968891:
                        if (!name.equals("align*")) {
                          break genericEnv;
                        }
                        break alignEnv;
                      case -1367573177:
                        if (!name.equals("cases*")) {
                          break genericEnv;
                        }
                        result = envParser.parseRows(name, CasesStyle.NORMAL);
                        break environment;
                      case -1337620129:
                        if (!name.equals("dcases")) {
                          break genericEnv;
                        }
                        result = envParser.parseRows(name, CasesStyle.DISPLAY);
                        break environment;
                      case -1253024261:
                        if (!name.equals("gather")) {
                          break genericEnv;
                        }
                        break alignEnv;
                      case -1203553402:
                        if (!name.equals("multline*")) {
                          break genericEnv;
                        }
                        // multline and multline* go through parseCases.
                        result = envParser.parseCases(name);
                        break environment;
                      case -1081239615:
                        if (!name.equals("matrix")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case -1068242765:
                        if (!name.equals("eqnarray*")) {
                          break genericEnv;
                        }
                        break eqnArrayEnv;
                      case -936812015:
                        if (!name.equals("rcases")) {
                          break genericEnv;
                        }
                        result = envParser.parseRows(name, CasesStyle.RIGHT);
                        break environment;
                      case -914360840:
                        if (!name.equals("alignat")) {
                          break genericEnv;
                        }
                        break alignAtEnv;
                      case -914360732:
                        if (!name.equals("aligned")) {
                          break genericEnv;
                        }
                        break alignEnv;
                      case -779053569:
                        if (!name.equals("flalign")) {
                          break genericEnv;
                        }
                        break alignEnv;
                      case -465075151:
                        if (!name.equals("pmatrix")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case -189046385:
                        if (!name.equals("gather*")) {
                          break genericEnv;
                        }
                        break alignEnv;
                      case -161968665:
                        if (!name.equals("bmatrix*")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case -140702840:
                        if (!name.equals("smallmatrix")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, true);
                        break environment;
                      case -97324537:
                        if (!name.equals("Bmatrix*")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case -66820702:
                        if (!name.equals("smallmatrix*")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, true);
                        break environment;
                      case -5224797:
                        if (!name.equals("bmatrix")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case 75722:
                        {
                          if (!name.equals("LTR")) {
                            break genericEnv;
                          }
                          // LTR and RTL parse their content up to the matching end and wrap it in
                          // a DirectedText with that direction.
                          List list = envParser.parseUntil("LTR");
                          Direction direction = Direction.LTR;
                          result = new DirectedText(list, direction, (SourceRange) null);
                          break environment;
                        }
                      case 81482:
                        {
                          if (!name.equals("RTL")) {
                            break genericEnv;
                          }
                          List list = envParser.parseUntil("RTL");
                          Direction direction = Direction.RTL;
                          result = new DirectedText(list, direction, (SourceRange) null);
                          break environment;
                        }
                      case 92903173:
                        if (!name.equals("align")) {
                          break genericEnv;
                        }
                        break alignEnv;
                      case 93090393:
                        {
                          if (!name.equals("array")) {
                            break genericEnv;
                          }
                          float stretch = envParser.parseArrayStretch();
                          Map vars = parser.stringVars;
                          String colSep = (String) (vars == null ? emptyMap : vars).get("arraycolsep");
                          String preamble = envParser.readText();
                          TableParts table = envParser.parseTable("array", true);
                          result = new MatrixNode(
                              table.rows,
                              preamble,
                              table.separators,
                              stretch,
                              colSep,
                              4);
                          break environment;
                        }
                      case 94432067:
                        if (!name.equals("cases")) {
                          break genericEnv;
                        }
                        result = envParser.parseRows(name, CasesStyle.NORMAL);
                        break environment;
                      case 109648666:
                        {
                          if (!name.equals("split")) {
                            break genericEnv;
                          }
                          // split reads no preamble and goes straight to its rows.
                          TableParts table = envParser.parseTable("split", false);
                          result = new SplitNode(table.rows, null, table.separators);
                          break environment;
                        }
                      case 334499667:
                        if (!name.equals("vmatrix*")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case 381182551:
                        if (!name.equals("eqnarray")) {
                          break genericEnv;
                        }
                        break eqnArrayEnv;
                      case 399143795:
                        if (!name.equals("Vmatrix*")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case 564979639:
                        if (!name.equals("vmatrix")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case 581637964:
                        if (!name.equals("equation")) {
                          break genericEnv;
                        }
                        break;
                      case 653912356:
                        if (!name.equals("multline")) {
                          break genericEnv;
                        }
                        result = envParser.parseCases(name);
                        break environment;
                      case 841310345:
                        if (!name.equals("matrix*")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case 850907742:
                        if (!name.equals("equation*")) {
                          break genericEnv;
                        }
                        break;
                      case 942152807:
                        {
                          if (!name.equals("subequations")) {
                            break genericEnv;
                          }
                          // subequations keeps its body as a plain node list inside a Subequations
                          // node.
                          List list = envParser.parseUntil("subequations");
                          result = new Subequations(list, null);
                          break environment;
                        }
                      case 1023598649:
                        if (!name.equals("rcases*")) {
                          break genericEnv;
                        }
                        result = envParser.parseRows(name, CasesStyle.RIGHT);
                        break environment;
                      case 1483449003:
                        if (!name.equals("dcases*")) {
                          break genericEnv;
                        }
                        result = envParser.parseRows(name, CasesStyle.DISPLAY);
                        break environment;
                      case 1619143179:
                        if (!name.equals("flalign*")) {
                          break genericEnv;
                        }
                        break alignEnv;
                      case 1659428483:
                        if (!name.equals("Bmatrix")) {
                          break genericEnv;
                        }
                        result = envParser.parseMatrix(name, false);
                        break environment;
                      case 1715072714:
                        if (!name.equals("displaymath")) {
                          break genericEnv;
                        }
                        break;
                      case 1719585074:
                        if (!name.equals("alignat*")) {
                          break genericEnv;
                        }
                        break alignAtEnv;
                      case 1767635351:
                        if (!name.equals("alignedat")) {
                          break genericEnv;
                        }
                        break alignAtEnv;
                      default:
                        break genericEnv;
                    }

                    // equation, equation*, displaymath
                    List list = envParser.parseUntil(name);
                    result = new Environment(null, name, list, EmptyList.INSTANCE);
                    break environment;
                  }

                  // alignat-style environments: skip the column-count argument
                  if (parser.tokens.peekToken() instanceof BraceOpenToken) {
                    parser.parseArgument();
                  }
                  TableParts table = envParser.parseTable(name, false);
                  result = new AlignmentEnvironment(table.rows, align, name, null, table.separators);
                  break environment;
                }

                // eqnarray and eqnarray* give an EqnArray built from the table's rows and
                // separators.
                TableParts table = envParser.parseTable(name, false);
                result = new EqnArray(null, name, table.rows, table.separators);
                break environment;
              }

              // align, gather, flalign, aligned and gathered, and their starred forms, share this
              // builder with centred alignment.
              TableParts table = envParser.parseTable(name, false);
              result = new AlignmentEnvironment(table.rows, align, name, null, table.separators);
              break environment;
            }

            // Any other environment name keeps its body as a generic Environment node.
            List list = envParser.parseUntil(name);
            result = new Environment(null, name, list, EmptyList.INSTANCE);
          }
        } finally {
          parser.popScope();
        }

        // Nodes built without a range span from the begin token's start to the current position.
        if (result.getSourceRange() == null) {
          return result.withSourceRange(parser.tokens.rangeAt(startPos));
        }
        return result;
      }
      return null;
    }

    if (token instanceof BraceOpenToken) {
      return this.parseGroup();
    }

    // A ^ or _ with no base is consumed and gives no node. No error is recorded.
    if (token instanceof SuperscriptToken || token instanceof SubscriptToken) {
      cursor.advance();
      return null;
    }

    // Whitespace inside math becomes spacing of normal width.
    if (token instanceof WhitespaceToken) {
      cursor.advance();
      SourceRange r = ((WhitespaceToken) token).range;
      SpaceWidth size = SpaceWidth.NORMAL;
      return new SpacingNode(size, r);
    }

    if (token instanceof LineBreakToken) {
      cursor.advance();
      SourceRange r = ((LineBreakToken) token).range;
      return new LineBreak(r);
    }

    // Square brackets and & become literal text when they reach this point.
    if (token instanceof BracketOpenToken) {
      cursor.advance();
      SourceRange r = ((BracketOpenToken) token).range;
      return new TextNode(r, "[");
    }

    if (token instanceof BracketCloseToken) {
      cursor.advance();
      SourceRange r = ((BracketCloseToken) token).range;
      return new TextNode(r, "]");
    }

    if (token instanceof AlignmentToken) {
      cursor.advance();
      SourceRange r = ((AlignmentToken) token).range;
      return new TextNode(r, "&");
    }

    // A prime with no base is still kept as a prime symbol, but a warning is recorded for it.
    if (token instanceof PrimeToken) {
      cursor.advance();
      SourceRange r = ((PrimeToken) token).range;
      this.errors.add(
          new ParseIssue(
              r,
              "Prime requires a base",
              Severity.WARNING,
              MathErrorCode.UNEXPECTED_TOKEN));
      return new SymbolNode("prime", "\u2032", r);
    }

    // Content is parsed until a delimiter with the same count. The closing delimiter is consumed
    // only when it matches that count, so an unmatched one is left in place. A count of 2 gives
    // PairedDelimiters, and any other count gives SingleDelimiter.
    if (token instanceof DelimiterToken) {
      DelimiterToken delim = (DelimiterToken) token;
      int posLeft = delim.range.start;
      int count = delim.count;
      cursor.advance();
      List content = this.parseUntil(new DelimiterStop(count, 6));
      Token closing = cursor.peekToken();
      if (closing instanceof DelimiterToken && ((DelimiterToken) closing).count == count) {
        cursor.advance();
      }

      SourceRange range = cursor.rangeAt(posLeft);
      if (count == 2) {
        return new PairedDelimiters(content, range);
      }
      return new SingleDelimiter(content, range);
    }

    // Any other token gives a warning when it has a range. It is consumed in every case, so the
    // caller's loop always advances.
    if (!(token instanceof EofToken)) {
      SourceRange range;
      if (token != null) {
        range = token.getRange();
      } else {
        range = null;
      }

      if (range != null) {
        String message = "Unexpected token: " + token;
        this.errors.add(
            new ParseIssue(
                range,
                message,
                Severity.WARNING,
                MathErrorCode.UNEXPECTED_TOKEN));
      }

      cursor.advance();
      return null;
    }

    // At an EofToken, or when no token is left, nothing is consumed and the result is null.
    return null;
  }

  /**
   * Parses a brace-delimited group expecting BraceCloseToken. Used for arguments / non-environment
   * groups.
   */
  public final GroupNode parseGroup() throws Exception {
    Token open = this.tokens.advance();
    if (open != null) {
      return parseBraced(open, false);
    }
    throw new IllegalStateException("Required value was null.");
  }

  /**
   * Collects expressions until the stop predicate accepts the next token or input ends, merging
   * empty script markers through mergeScripts. The first \over, \atop, \choose or \above splits
   * the items into numerator and denominator, and the result is then one fraction-like node. Any
   * later one is parsed as an ordinary expression, because numeratorItems is already set.
   */
  public final List parseUntil(Function1 stop) throws Exception {
    TokenCursor tokens = this.tokens;
    Token token = tokens.peekToken();
    SourceRange range;
    int startPos;
    if (token != null && (range = token.getRange()) != null) {
      startPos = range.start;
    } else {
      Token previous = tokens.lookAhead(-1);
      if (previous != null) {
        SourceRange previousRange = previous.getRange();
        if (previousRange != null) {
          startPos = previousRange.end;
        } else {
          startPos = 0;
        }
      } else {
        startPos = 0;
      }
    }

    ArrayList items = new ArrayList();
    List numeratorItems = null;
    SourceRange operatorRange = null;
    String operator = null;
    String aboveDimension = null;

    while (!tokens.isAtEnd() && !(Boolean) stop.invoke(tokens.peekToken())) {
      Token current = tokens.peekToken();
      if (current instanceof CommandToken) {
        CommandToken cmd = (CommandToken) current;
        String name = cmd.name;
        if ((Intrinsics.areEqual(name, "over")
                || Intrinsics.areEqual(name, "atop")
                || Intrinsics.areEqual(name, "choose")
                || Intrinsics.areEqual(name, "above"))
            && numeratorItems == null) {
          tokens.advance();
          // The numerator is merged from a copy, because items is cleared right after for the
          // denominator.
          numeratorItems = this.mergeScripts(CollectionsKt.toList(items));
          operatorRange = cmd.range;
          if (Intrinsics.areEqual(name, "above")) {
            // Only \above reads a dimension right after the operator. The dimension decides below
            // whether a rule is drawn.
            aboveDimension = StringUtils.parseAboveDimension(this, tokens);
          }

          items.clear();
          operator = name;
          continue;
        }
      }

      // Null results, such as stray tokens that were consumed, are dropped.
      MathNode result = this.parseExpression();
      if (result != null) {
        items.add(result);
      }
    }

    List denominatorItems = this.mergeScripts(items);
    if (numeratorItems != null) {
      if (operatorRange != null) {
        // The end position is the end of the last token read, or 0 when it has no range.
        Token last = tokens.last;
        SourceRange lastRange;
        int endPos;
        if (last != null && (lastRange = last.getRange()) != null) {
          endPos = lastRange.end;
        } else {
          endPos = 0;
        }

        // Each part's range is measured against the operator. For example, with input at 0..10 and
        // \over at 2..7, the numerator spans 0..2, the denominator 7..10 and the whole node 0..10.
        GroupNode numerator = new GroupNode(numeratorItems, new SourceRange(startPos, operatorRange.start));
        GroupNode denominator = new GroupNode(denominatorItems, new SourceRange(operatorRange.end, endPos));
        SourceRange fullRange = new SourceRange(startPos, endPos);
        DisplayMode style = DisplayMode.NORMAL;
        if (operator != null) {
          switch (operator.hashCode()) {
            // choose gives a Binomial and atop gives a fraction without a rule. above gives a
            // ruleless fraction only for a zero dimension. over, and every other case, give a
            // normal fraction.
            case -1361218025:
              if (operator.equals("choose")) {
                return CollectionsKt.listOf(new Binomial(numerator, denominator, null, fullRange, 4));
              }
              break;
            case 3004756:
              if (operator.equals("atop")) {
                return CollectionsKt.listOf(
                    new FractionNode(numerator, denominator, DisplayMode.RULELESS, fullRange));
              }
              break;
            case 92611485:
              if (operator.equals("above")) {
                String text = aboveDimension == null ? "" : aboveDimension;

                // a zero thickness draws no rule
                Pattern dimensionPattern = Pattern.compile("[+-]?0+(?:\\.0+)?(?:[A-Za-z]+)?");
                DisplayMode aboveStyle =
                    dimensionPattern.matcher(text).matches() ? DisplayMode.RULELESS : style;
                return CollectionsKt.listOf(
                    new FractionNode(numerator, denominator, aboveStyle, fullRange));
              }
              break;
          }
        }

        return CollectionsKt.listOf(new FractionNode(numerator, denominator, style, fullRange));
      }
      throw new IllegalStateException("Required value was null.");
    }

    return denominatorItems;
  }

  /**
   * Parses a group. When endGroup=true, expects \endgroup instead of }.
   */
  public final GroupNode parseBraced(Token open, boolean endGroup) throws Exception {
    TokenCursor cursor = this.tokens;
    this.pushScope();

    try {
      // GroupEndPredicate decides where the body stops. The closing token is checked and consumed
      // afterwards.
      List items = this.parseUntil(new GroupEndPredicate(this));
      Token next = cursor.peekToken();
      boolean missing;
      // With endGroup set, only \endgroup closes the group. Otherwise either } or \egroup does.
      if (endGroup) {
        missing = !(next instanceof CommandToken)
            || !Intrinsics.areEqual(((CommandToken) next).name, "endgroup");
      } else {
        missing = !(next instanceof BraceCloseToken)
            && (!(next instanceof CommandToken)
                || !Intrinsics.areEqual(((CommandToken) next).name, "egroup"));
      }

      // When the closer is missing, the error points at the opening token, and the next token is
      // left for the caller to handle.
      if (missing) {
        this.errors
            .add(
                new ParseIssue(
                    open.getRange(),
                    endGroup ? "Missing \\endgroup" : "Missing }",
                    Severity.ERROR,
                    MathErrorCode.MISSING_BRACE));
      } else {
        cursor.advance();
      }

      // The group spans from the opening token's start to the position after the closer, if one
      // was consumed.
      return new GroupNode(items, cursor.rangeAt(open.getRange().start));
    } finally {
      this.popScope();
    }
  }

  /**
   * Restores each table from the values saved at the current depth and only then lowers the depth.
   * Lowering first would look up the wrong level. Tables that were never created are skipped.
   */
  public final void popScope() {
    LinkedHashMap macros = this.localMacros;
    if (macros != null) {
      this.restoreScope(macros, this.macroScope);
    }

    LinkedHashMap strings = this.localStrings;
    if (strings != null) {
      this.restoreScope(strings, this.stringScope);
    }

    LinkedHashMap counters = this.localCounters;
    if (counters != null) {
      this.restoreScope(counters, this.counterScope);
    }

    LinkedHashMap vars = this.stringVars;
    if (vars != null) {
      this.restoreScope(vars, this.stringVarScope);
    }

    this.groupDepth--;
  }

  /**
   * Only raises the depth. Nothing is saved here, because putScoped saves the old values lazily on
   * the first change at each depth.
   */
  public final void pushScope() {
    this.groupDepth++;
  }

  /** Puts back the values saved for the current depth; a saved null means the entry was absent. */
  public final void restoreScope(LinkedHashMap map, Map scope) {
    if (scope != null) {
      // Removing the level means a later group at the same depth starts with nothing saved. For
      // example, saved {a→1, b→null} sets a back to 1 and removes b.
      Map saved = (Map) scope.remove(Integer.valueOf(this.groupDepth));
      if (saved != null) {
        for (Map.Entry entry : (Set<Map.Entry>) saved.entrySet()) {
          String key = (String) entry.getKey();
          Object value = entry.getValue();
          if (value == null) {
            map.remove(key);
            continue;
          }
          map.put(key, value);
        }
      }
    }
  }
}

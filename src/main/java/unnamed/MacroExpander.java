/*
 * Builds one shared table from command names to handler objects in a static initializer, and, per
 * instance, rewrites the front of a token stream before it is read further. expandNext peeks at
 * the next token from getStream, which is the substitute stream field when set and otherwise
 * settings.tokens, and decides whether that token is a user environment, a user macro or a special
 * command. If so, it consumes the token and any arguments and hands the replacement to pushTokens,
 * which puts it back in front of the stream. The counters tokenCount, expansionCount and
 * nestingDepth belong to the instance and are shared by every expansion it performs, so the limits
 * apply to its whole run. Problems are appended to settings.errors through reportError rather than
 * thrown, and the expanding method still returns true so the caller keeps reading.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Expands user-defined LaTeX macros and environments, TeX conditionals
 * (\ifdefined, \ifx), \expandafter, \noexpand, \csname/\endcsname and
 * \mathpalette.
 *
 * <p>Expanded tokens are pushed back onto the current {@link TokenCursor}
 * and the next token is then checked again in {@link #expandNext()}, so
 * macros calling other macros are expanded in turn. Counters limit the
 * number of expansions, pushed tokens and the nesting depth, so erroneous
 * recursive definitions end with an error instead of looping forever.
 *
 * </p><p>The {@link #commands} table maps a command name onto its handler.
 * Several aliases can share one handler (e.g. \big and \Big).
 *
 * @see EnvironmentDefinition
 * @see MacroDefinition
 * @see TokenCursor
 */
public final class MacroExpander {
    /**
     * These are exactly the names handled by the switch in expandNext. isDefinedCommand also
     * treats them as defined. An alias whose single body token is one of them is redirected to it.
     * \noexpand turns them into \relax when no substitute stream is set.
     */
    public static final Set specialCommands =
            SetsKt.setOf(new String[] {"expandafter", "noexpand", "csname", "endcsname", "ifdefined", "ifx",
                    "else", "fi", "mathpalette"});

    /**
     * Filled once by the static block and assigned only after every registration, including
     * NodeUtils.register, has run. isDefinedCommand looks names up in its handlers map.
     */
    public static final CommandTable commands;

    static {
        // The table is built in a local variable and published to the static field only at the end
        // of the block, so the field never refers to a partly filled table.
        CommandTable table = new CommandTable(2);

        /* fractions */
        table.register(new String[] {"frac"}, new CommandHandler(15));
        // Each name array passed to register shares the one handler instance given with it. Names
        // listed together, such as splitfrac and splitdfrac below, act as aliases of one another.
        table.register(new String[] {"dfrac"}, new CommandHandler(16));
        table.register(new String[] {"tfrac"}, new CommandHandler(17));
        table.register(new String[] {"cfrac"}, new CommandHandler(18));
        table.register(new String[] {"binom"}, new CommandHandler(19));
        table.register(new String[] {"tbinom"}, new CommandHandler(20));
        table.register(new String[] {"dbinom"}, new CommandHandler(21));
        // Both names are registered to the same CommandHandler object, so either spelling reaches
        // identical handling.
        table.register(new String[] {"splitfrac", "splitdfrac"}, new CommandHandler(22));
        table.register(new String[] {"genfrac"}, new CommandHandler(23));
        // sqrt sits among the fraction commands but uses a MathCommandBuilder, not a
        // CommandHandler like its neighbours.
        table.register(new String[] {"sqrt"}, new MathCommandBuilder(16));

        /* large operators */
        Set largeOperators = SetsKt.setOf(new String[] {"sum", "prod", "bigcup", "bigcap", "bigvee", "bigwedge",
                "coprod", "bigoplus", "bigotimes", "bigsqcup", "bigodot", "biguplus", "lim", "max", "min",
                "sup", "inf", "limsup", "liminf", "det", "gcd"});
        // The set given to this handler is smaller than the list of names registered to it. int,
        // oint, iint, iiint, deg, dim, ker, arg and hom reach the same handler but are absent from
        // largeOperators, so the handler can tell those names apart from the rest.
        ValueCommandHandler largeOp = new ValueCommandHandler(largeOperators, 2);
        table.register(new String[] {"sum", "prod", "int", "oint", "iint", "iiint", "bigcup", "bigcap", "bigvee",
                "bigwedge", "coprod", "bigoplus", "bigotimes", "bigsqcup", "bigodot", "biguplus", "lim", "max", "min",
                "sup", "inf", "limsup", "liminf", "det", "gcd", "deg", "dim", "ker", "arg", "hom"}, largeOp);

        /* delimiters */
        table.register(new String[] {"left"}, new CommandHandler(12));
        // left and middle each get their own handler instance, while the sixteen size variants
        // below share one instance.
        table.register(new String[] {"middle"}, new CommandHandler(13));
        // One instance serves all sixteen names big through Biggm, across four sizes and the
        // plain, l, r and m forms.
        CommandHandler bigDelim = new CommandHandler(14);
        table.register(new String[] {"big", "Big", "bigg", "Bigg", "bigl", "Bigl", "biggl", "Biggl", "bigr", "Bigr",
                "biggr", "Biggr", "bigm", "Bigm", "biggm", "Biggm"}, bigDelim);

        /* fonts */
        Map fonts = MapsKt.mapOf(
                new Pair("mathbf", MathFontVariant.BOLD),
                new Pair("textbf", MathFontVariant.BOLD),
                new Pair("textmd", MathFontVariant.ROMAN),
                new Pair("boldsymbol", MathFontVariant.BOLD_SYMBOL),
                new Pair("bm", MathFontVariant.BOLD_SYMBOL),
                new Pair("mathit", MathFontVariant.ITALIC),
                new Pair("textit", MathFontVariant.ITALIC),
                new Pair("textsl", MathFontVariant.ITALIC),
                new Pair("emph", MathFontVariant.ITALIC),
                new Pair("mathrm", MathFontVariant.ROMAN),
                new Pair("textrm", MathFontVariant.ROMAN),
                new Pair("textnormal", MathFontVariant.ROMAN),
                new Pair("textup", MathFontVariant.ROMAN),
                new Pair("mathsf", MathFontVariant.SANS_SERIF),
                new Pair("textsf", MathFontVariant.SANS_SERIF),
                new Pair("mathtt", MathFontVariant.MONOSPACE),
                new Pair("texttt", MathFontVariant.MONOSPACE),
                new Pair("mathbb", MathFontVariant.BLACKBOARD_BOLD),
                new Pair("Bbb", MathFontVariant.BLACKBOARD_BOLD),
                new Pair("mathfrak", MathFontVariant.FRAKTUR),
                new Pair("mathscr", MathFontVariant.SCRIPT),
                new Pair("mathcal", MathFontVariant.CALLIGRAPHIC),
                new Pair("textsc", MathFontVariant.ROMAN),
                new Pair("symbf", MathFontVariant.BOLD_SYMBOL),
                new Pair("symit", MathFontVariant.ITALIC),
                new Pair("symsf", MathFontVariant.SANS_SERIF),
                new Pair("symrm", MathFontVariant.ROMAN));
        // Registers every font entry as its own single-name entry. Names that map to the same
        // variant, such as mathbf and textbf, still get separate FontCommandHandler instances.
        // These all pass 0 as the second argument, while the old-style switches below pass 1.
        for (Object o : fonts.entrySet()) {
            // mapOf yields untyped entries in this raw-typed code, so key and value are cast back
            // to String and MathFontVariant here.
            Map.Entry entry = (Map.Entry) o;
            table.register(new String[] {(String) entry.getKey()},
                    new FontCommandHandler((MathFontVariant) entry.getValue(), 0));
        }

        /* old-style font switches */
        Map fontSwitches = MapsKt.mapOf(
                new Pair("bf", MathFontVariant.BOLD),
                new Pair("it", MathFontVariant.ITALIC),
                new Pair("rm", MathFontVariant.ROMAN),
                new Pair("sf", MathFontVariant.SANS_SERIF),
                new Pair("tt", MathFontVariant.MONOSPACE),
                new Pair("cal", MathFontVariant.CALLIGRAPHIC),
                new Pair("frak", MathFontVariant.FRAKTUR),
                new Pair("scr", MathFontVariant.SCRIPT));
        // Same registration loop as for the font commands, but with 1 as the second
        // FontCommandHandler argument. That argument is the only difference between a switch such
        // as bf and a command such as mathbf that maps to the same variant.
        for (Object o : fontSwitches.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            table.register(new String[] {(String) entry.getKey()},
                    new FontCommandHandler((MathFontVariant) entry.getValue(), 1));
        }

        // mathchoice gets a handler here, and the \mathpalette expansion in expandNext produces a
        // \mathchoice token with four braced branches.
        table.register(new String[] {"mathchoice"}, new MathCommandFactory(25));

        /* math styles */
        Map styles = MapsKt.mapOf(
                new Pair("displaystyle", MathStyle.DISPLAY),
                new Pair("textstyle", MathStyle.TEXT),
                new Pair("scriptstyle", MathStyle.SCRIPT),
                new Pair("scriptscriptstyle", MathStyle.SCRIPT_SCRIPT),
                new Pair("crampeddisplaystyle", MathStyle.CRAMPED_DISPLAY),
                new Pair("crampedtextstyle", MathStyle.CRAMPED_TEXT),
                new Pair("crampedscriptstyle", MathStyle.CRAMPED_SCRIPT),
                new Pair("crampedscriptscriptstyle", MathStyle.CRAMPED_SCRIPT_SCRIPT));
        // ValueCommandHandler serves several groups, and each group passes its own second
        // argument: 0 for accents, 1 for arrows, 2 for large operators, 3 for atom classes, 4 for
        // math styles and 5 for font sizes.
        for (Object o : styles.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            table.register(new String[] {(String) entry.getKey()},
                    new ValueCommandHandler((MathStyle) entry.getValue(), 4));
        }
        // cramped is registered separately from the eight fixed cramped style names above, with a
        // MathCommandFactory handler.
        table.register(new String[] {"cramped"}, new MathCommandFactory(26));

        /* font sizes */
        Map sizes = MapsKt.mapOf(
                new Pair("tiny", FontSize.TINY),
                new Pair("scriptsize", FontSize.SCRIPT_SIZE),
                new Pair("footnotesize", FontSize.FOOTNOTE_SIZE),
                new Pair("small", FontSize.SMALL),
                new Pair("normalsize", FontSize.NORMAL_SIZE),
                new Pair("large", FontSize.LARGE),
                new Pair("Large", FontSize.LARGE_2),
                new Pair("LARGE", FontSize.LARGE_3),
                new Pair("huge", FontSize.HUGE),
                new Pair("Huge", FontSize.HUGE_2));
        // Each size name gets its own ValueCommandHandler carrying its FontSize value and the
        // group argument 5. The map keys are case sensitive, so large, Large and LARGE are three
        // distinct entries.
        for (Object o : sizes.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            table.register(new String[] {(String) entry.getKey()},
                    new ValueCommandHandler((FontSize) entry.getValue(), 5));
        }
        // text and mbox share one MathCommandFactory instance.
        table.register(new String[] {"text", "mbox"}, new MathCommandFactory(27));

        /* atom classes */
        Map atoms = MapsKt.mapOf(
                new Pair("mathord", AtomKind.ORD),
                new Pair("mathbin", AtomKind.BIN),
                new Pair("mathrel", AtomKind.REL),
                new Pair("mathopen", AtomKind.OPEN),
                new Pair("mathclose", AtomKind.CLOSE),
                new Pair("mathpunct", AtomKind.PUNCT),
                new Pair("mathinner", AtomKind.INNER));
        // Registers the seven atom-class commands, each with its AtomKind value and the group
        // argument 3.
        for (Object o : atoms.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            table.register(new String[] {(String) entry.getKey()},
                    new ValueCommandHandler((AtomKind) entry.getValue(), 3));
        }

        /* accents */
        Map accents = MapsKt.mapOf(
                new Pair("hat", AccentKind.HAT),
                new Pair("tilde", AccentKind.TILDE),
                new Pair("widetilde", AccentKind.TILDE),
                new Pair("bar", AccentKind.OVERLINE),
                new Pair("overline", AccentKind.OVERLINE),
                new Pair("underline", AccentKind.UNDERLINE),
                new Pair("dot", AccentKind.DOT),
                new Pair("ddot", AccentKind.DDOT),
                new Pair("dddot", AccentKind.DDDOT),
                new Pair("vec", AccentKind.VEC),
                new Pair("overbrace", AccentKind.OVERBRACE),
                new Pair("underbrace", AccentKind.UNDERBRACE),
                new Pair("widehat", AccentKind.WIDEHAT),
                new Pair("overrightarrow", AccentKind.OVERRIGHTARROW),
                new Pair("overleftarrow", AccentKind.OVERLEFTARROW),
                new Pair("cancel", AccentKind.CANCEL),
                new Pair("bcancel", AccentKind.BCANCEL),
                new Pair("xcancel", AccentKind.XCANCEL),
                new Pair("grave", AccentKind.GRAVE),
                new Pair("acute", AccentKind.ACUTE),
                new Pair("check", AccentKind.CHECK),
                new Pair("breve", AccentKind.BREVE),
                new Pair("ring", AccentKind.RING),
                new Pair("mathring", AccentKind.RING),
                new Pair("overbracket", AccentKind.OVERBRACKET),
                new Pair("underbracket", AccentKind.UNDERBRACKET),
                new Pair("widecheck", AccentKind.WIDECHECK),
                new Pair("overleftrightarrow", AccentKind.OVERLEFTRIGHTARROW),
                new Pair("underleftarrow", AccentKind.UNDERLEFTARROW),
                new Pair("underrightarrow", AccentKind.UNDERRIGHTARROW),
                new Pair("overparen", AccentKind.OVERPAREN),
                new Pair("underparen", AccentKind.UNDERPAREN));
        // Several names map to the same AccentKind: tilde and widetilde, bar and overline, ring
        // and mathring. Each still gets its own handler instance carrying that shared value and
        // the group argument 0.
        for (Object o : accents.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            table.register(new String[] {(String) entry.getKey()},
                    new ValueCommandHandler((AccentKind) entry.getValue(), 0));
        }

        /* extensible arrows */
        Map arrows = MapsKt.mapOf(
                new Pair("xrightarrow", ArrowKind.RIGHT),
                new Pair("xleftarrow", ArrowKind.LEFT),
                new Pair("xleftrightarrow", ArrowKind.BOTH),
                new Pair("xhookrightarrow", ArrowKind.HOOK_RIGHT),
                new Pair("xhookleftarrow", ArrowKind.HOOK_LEFT),
                new Pair("xRightarrow", ArrowKind.RIGHT_DOUBLE),
                new Pair("xLeftarrow", ArrowKind.LEFT_DOUBLE),
                new Pair("xLeftrightarrow", ArrowKind.BOTH_DOUBLE),
                new Pair("xmapsto", ArrowKind.MAPSTO),
                new Pair("xlongequal", ArrowKind.EQUAL));
        // Registers each extensible arrow with its ArrowKind and the group argument 1.
        for (Object o : arrows.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            table.register(new String[] {(String) entry.getKey()},
                    new ValueCommandHandler((ArrowKind) entry.getValue(), 1));
        }

        /* stacks */
        table.register(new String[] {"overset", "stackrel"}, new CommandHandler(4));
        // overset and stackrel share one handler registered just above, and underset has a
        // separate one.
        table.register(new String[] {"underset"}, new CommandHandler(5));

        /* spacing */
        table.register(new String[] {" "}, new MathCommandBuilder(17));
        // The entry just above is keyed by a single space, so a control space is looked up under
        // the name " ".
        table.register(new String[] {"space"}, new MathCommandBuilder(19));
        table.register(new String[] {","}, new MathCommandBuilder(21));
        table.register(new String[] {"thinspace"}, new MathCommandBuilder(22));
        table.register(new String[] {":"}, new MathCommandBuilder(23));
        table.register(new String[] {">"}, new MathCommandBuilder(24));
        table.register(new String[] {"medspace"}, new MathCommandBuilder(25));
        table.register(new String[] {";"}, new MathCommandBuilder(26));
        table.register(new String[] {"thickspace"}, new MathCommandBuilder(27));
        table.register(new String[] {"quad"}, new MathCommandBuilder(29));
        table.register(new String[] {"qquad"}, new MathCommandBuilder(28));
        // From here the short negative and fixed spaces switch from MathCommandBuilder to
        // MathCommandFactory. The name "!" is a single-character key like ",", ":" and ";".
        table.register(new String[] {"!"}, new MathCommandFactory(0));
        table.register(new String[] {"negthinspace"}, new MathCommandFactory(1));
        table.register(new String[] {"enspace"}, new MathCommandFactory(2));
        table.register(new String[] {"enskip"}, new MathCommandFactory(3));
        table.register(new String[] {"negmedspace"}, new MathCommandFactory(4));
        table.register(new String[] {"negthickspace"}, new MathCommandFactory(5));
        table.register(new String[] {"hspace"}, new MathCommandFactory(6));
        // kern and mkern share one handler instance.
        table.register(new String[] {"kern", "mkern"}, new MathCommandFactory(7));
        table.register(new String[] {"allowbreak"}, new MathCommandBuilder(18));
        // cr is registered among the spacing commands with a MathCommandBuilder.
        table.register(new String[] {"cr"}, new MathCommandBuilder(20));

        /* color */
        table.register(new String[] {"definecolor"}, new CommandHandler(6));
        // The colour commands each get their own handler instance, and textColor is kept in a
        // local variable only to register it under one name.
        table.register(new String[] {"colorlet"}, new CommandHandler(7));
        table.register(new String[] {"color"}, new CommandHandler(8));
        CommandHandler textColor = new CommandHandler(9);
        table.register(new String[] {"textcolor"}, textColor);
        table.register(new String[] {"colorbox"}, new CommandHandler(10));
        table.register(new String[] {"fcolorbox"}, new CommandHandler(11));

        /* boxes, phantoms and overlaps */
        table.register(new String[] {"mathstrut"}, new MathCommandFactory(8));
        // circled and the boxed pair use separate MathCommandFactory instances, and boxed and
        // Aboxed share one.
        table.register(new String[] {"circled"}, new MathCommandFactory(23));
        table.register(new String[] {"boxed", "Aboxed"}, new MathCommandFactory(24));
        table.register(new String[] {"enclose"}, new MathCommandFactory(9));
        table.register(new String[] {"bbox"}, new MathCommandFactory(10));
        table.register(new String[] {"phantom"}, new MathCommandFactory(11));
        table.register(new String[] {"smash"}, new MathCommandFactory(12));
        table.register(new String[] {"vphantom"}, new MathCommandFactory(13));
        table.register(new String[] {"hphantom"}, new MathCommandFactory(14));
        table.register(new String[] {"not"}, new MathCommandFactory(15));
        table.register(new String[] {"fbox"}, new MathCommandFactory(16));
        // Each overlap command is registered under both its math name and its short name, for
        // example mathclap and clap.
        table.register(new String[] {"mathclap", "clap"}, new MathCommandFactory(17));
        table.register(new String[] {"mathllap", "llap"}, new MathCommandFactory(18));
        table.register(new String[] {"mathrlap", "rlap"}, new MathCommandFactory(19));
        table.register(new String[] {"raisebox"}, new MathCommandFactory(20));
        table.register(new String[] {"rule"}, new MathCommandFactory(21));
        table.register(new String[] {"MoveEqLeft"}, new MathCommandFactory(22));

        /* href & url */
        table.register(new String[] {"href"}, new CommandHandler(26));
        // href and url get separate CommandHandler instances.
        table.register(new String[] {"url"}, new CommandHandler(27));

        /* macro definitions */
        table.register(new String[] {"newcommand", "renewcommand", "providecommand"}, new CommandHandler(28));
        // All four definition forms share one handler instance. newcommand, renewcommand and
        // providecommand share another.
        table.register(new String[] {"def", "gdef", "edef", "xdef"}, new CommandHandler(29));
        // let and global get their own MathCommandHandler instances. The alias flag that
        // expandNext and expandToken test on MacroDefinition is read in this class but not set in
        // it.
        table.register(new String[] {"let"}, new MathCommandHandler(0));
        table.register(new String[] {"global"}, new MathCommandHandler(1));
        table.register(new String[] {"relax"}, new MathCommandHandler(2));
        table.register(new String[] {"DeclareMathOperator"}, new MathCommandHandler(3));
        table.register(new String[] {"DeclarePairedDelimiter"}, new MathCommandHandler(4));
        // newenvironment and renewenvironment share a handler. expandNext reads user environments
        // from settings.localStrings.
        table.register(new String[] {"newenvironment", "renewenvironment"}, new MathCommandHandler(5));

        /* groups */
        table.register(new String[] {"begingroup", "bgroup"}, new CommandHandler(24));
        // begingroup/bgroup and endgroup/egroup form two handler pairs.
        table.register(new String[] {"endgroup", "egroup"}, new CommandHandler(25));

        /* layout */
        table.register(new String[] {"hline", "hdashline"}, new MathCommandFactory(28));
        // hline and hdashline share one MathCommandFactory, while setlength, cline and multicolumn
        // use LayoutCommandHandler.
        table.register(new String[] {"arraycolsep"}, new MathCommandFactory(29));
        table.register(new String[] {"setlength"}, new LayoutCommandHandler(0));
        table.register(new String[] {"cline"}, new LayoutCommandHandler(1));
        table.register(new String[] {"multicolumn"}, new LayoutCommandHandler(2));

        /* equation tags */
        table.register(new String[] {"label"}, new MathCommandBuilder(9));
        // The tag commands are registered one by one, except notag/nonumber and
        // intertext/shortintertext, which are pairs.
        table.register(new String[] {"ref"}, new MathCommandBuilder(10));
        table.register(new String[] {"eqref"}, new MathCommandBuilder(11));
        table.register(new String[] {"tag"}, new MathCommandBuilder(12));
        table.register(new String[] {"notag", "nonumber"}, new MathCommandBuilder(13));
        table.register(new String[] {"intertext", "shortintertext"}, new MathCommandBuilder(14));

        /* side by side */
        table.register(new String[] {"substack"}, new MathCommandBuilder(15));
        // sideset, tensor, indices and prescript each get a separate CommandHandler.
        table.register(new String[] {"sideset"}, new CommandHandler(0));
        table.register(new String[] {"tensor"}, new CommandHandler(1));
        table.register(new String[] {"indices"}, new CommandHandler(2));
        table.register(new String[] {"prescript"}, new CommandHandler(3));

        /* operators */
        Set dotOperatorChars = SetsKt.setOf(new Character[] {'+', '-', '*', '=', '<', '>'});
        Set dotOperatorCommands = SetsKt.setOf(new String[] {"times", "cdot", "pm", "mp", "leq", "geq", "le", "ge",
                "neq", "equiv", "approx", "sim", "rightarrow", "leftarrow", "Rightarrow", "Leftarrow", "subset",
                "supset", "subseteq", "supseteq", "in", "oplus", "otimes"});
        // These nineteen function names share one MathCommandHandler instance.
        table.register(new String[] {"sin", "cos", "tan", "cot", "sec", "csc", "arcsin", "arccos", "arctan", "sinh",
                "cosh", "tanh", "coth", "ln", "log", "exp", "lg", "sgn", "lcm"}, new MathCommandHandler(6));
        table.register(new String[] {"operatorname"}, new MathCommandHandler(7));
        table.register(new String[] {"mathop"}, new MathCommandHandler(8));
        table.register(new String[] {"bmod"}, new MathCommandHandler(9));
        table.register(new String[] {"pmod"}, new MathCommandHandler(10));
        table.register(new String[] {"mod"}, new MathCommandHandler(11));
        // The MiscCommandHandler first argument 0 here and 1 for the sections below lets that
        // class serve both uses. The two calls differ in the objects passed after it.
        table.register(new String[] {"dots"}, new MiscCommandHandler(0, dotOperatorChars, dotOperatorCommands));

        /* sections */
        Map sections = MapsKt.mapOf(
                new Pair("section", SectionLevel.SECTION),
                new Pair("subsection", SectionLevel.SUBSECTION),
                new Pair("subsubsection", SectionLevel.SUBSUBSECTION),
                new Pair("paragraph", SectionLevel.PARAGRAPH),
                new Pair("subparagraph", SectionLevel.SUBPARAGRAPH));
        // Unlike the other loops, this one also passes the command name itself to the handler, so
        // each section handler knows which name it was registered under as well as its level.
        for (Object o : sections.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String name = (String) entry.getKey();
            table.register(new String[] {name},
                    new MiscCommandHandler(1, name, (SectionLevel) entry.getValue()));
        }

        /* bidirectional text */
        table.register(new String[] {"RLE"}, new LayoutCommandHandler(3));
        table.register(new String[] {"LRE"}, new LayoutCommandHandler(4));
        table.register(new String[] {"textarabic"}, new LayoutCommandHandler(5));
        table.register(new String[] {"texthebrew"}, new LayoutCommandHandler(6));

        // Runs after every registration in this block and before the table is published, so
        // whatever it adds to the table is part of commands from the start.
        NodeUtils.register(table);
        // From here on the table is reachable through the static field and read by
        // isDefinedCommand.
        commands = table;
    }

    /**
     Token stream used instead of the parser's own one, or {@code null}.
     */
    public TokenCursor stream;

    /**
     The number of tokens pushed back by expansions so far.
     */
    public int tokenCount;

    /**
     The number of expansions performed so far.
     */
    public int expansionCount;

    /**
     The current depth of nested {@link #expandNextLimited()} calls.
     */
    public int nestingDepth;

    /**
     * Supplies everything the expander reads and writes: the macro table (getMacros), user
     * environments (localStrings), the group depth, the default token stream (tokens), the error
     * list, isKnownCommand and addMacro.
     */
    public final MathTokenizer settings;
    /**
     * Stored by the constructor alongside settings.
     */
    public final MacroSettings context;

    /**
     Creates a macro expander that reads from and reports errors to the given parser.
     */
    public MacroExpander(
            MathTokenizer settings,
            MacroSettings context
    ) {
        this.settings = settings;
        this.context = context;
    }

    /**
     * A name counts as defined when it is in the command table, in MathCommandTable.symbols, among the
     * special commands, or is "ce" or "cf". User macros are not checked here.
     */
    public static boolean isDefinedCommand(String name) {
        // Checks built-in names only. A name found in settings.getMacros() but in none of these
        // sources returns false. A symbols entry whose value is null also counts as undefined,
        // because the test is get != null rather than containsKey.
        return commands.handlers.containsKey(name)
                || MathCommandTable.symbols.get(name) != null
                || specialCommands.contains(name)
                || name.equals("ce")
                || name.equals("cf");
    }

    /**
     * Returns the meaning of a token for \ifx comparison, with spans removed.
     */
    public static final Object expandToken(MacroExpander expander, Token token) {
        // Stays null unless the macro has a default argument, so the returned copy keeps a null
        // default in that case.
        ArrayList defaultArgs = null;
        // Passing null to withRange removes position information, so the same token written at two
        // places in the input produces equal meanings.
        SourceRange none = null;
        // Tokens that are not commands are their own meaning apart from position. A null token
        // falls through to the final return null.
        if (!(token instanceof CommandToken)) {
            if (token != null) {
                return token.withRange(none);
            }
        } else {
            Map macros = expander.settings.getMacros();
            CommandToken commandToken = (CommandToken) token;
            String id = commandToken.name;
            MacroDefinition macro = (MacroDefinition) macros.get(id);
            // An alias body is read with CollectionsKt.single, which throws unless the body holds
            // exactly one token.
            if (macro != null && macro.isAlias) {
                Token aliased = (Token) CollectionsKt.single(macro.body);
                // An alias of a non-command, such as a character, means that character without its
                // range.
                if (!(aliased instanceof CommandToken)) {
                    return aliased.withRange(none);
                }
                CommandToken commandAlias = (CommandToken) aliased;
                // An alias of a built-in name means a CommandToken.copy of the aliased command. An
                // alias of an undefined command is not handled here and yields null.
                if (isDefinedCommand(commandAlias.name)) {
                    return CommandToken.copy(commandAlias, none, true, false, 1);
                }
            } else {
                if (macro != null) {
                    // Body, default argument and parameter tokens are all range-stripped, so the
                    // copy's content depends only on the tokens and not on where the macro was
                    // written.
                    ArrayList body = new ArrayList<>();
                    for (Object t : (Iterable) macro.body) {
                        body.add(((Token) t).withRange(none));
                    }
                    List defaultArg = macro.defaultArg;
                    if (defaultArg != null) {
                        defaultArgs = new ArrayList<>();
                        for (Object t : (Iterable) defaultArg) {
                            defaultArgs.add(((Token) t).withRange(none));
                        }
                    }
                    ArrayList parameters = new ArrayList<>();
                    for (Object t : (Iterable) macro.parameters) {
                        parameters.add(((Token) t).withRange(none));
                    }
                    // The returned MacroDefinition copy carries the stripped lists. \ifx then
                    // compares two such copies with Intrinsics.areEqual, which delegates to
                    // MacroDefinition's equals.
                    return MacroDefinition.copy(macro, "", body, defaultArgs, parameters, 98);
                }
                // A command that is not a user macro but is built in means a CommandToken.copy of
                // itself.
                if (isDefinedCommand(id)) {
                    return CommandToken.copy(commandToken, none, true, false, 1);
                }
            }
        }
        // Reached for a null token, an undefined command or an alias of an undefined command. So
        // \ifx\foo\bar with neither name defined compares null with null and is true.
        return null;
    }

    /**
     * Compares two tokens while ignoring their source ranges. Text tokens match on text and
     * literal flag, and command tokens on name, expandable and quoted flags. Any other kind is
     * compared by areEqual after stripping ranges. Tokens of different kinds never match, and a
     * null first argument matches only a null second one. expandNext uses it for parameter
     * prefixes and for delimiter detection.
     */
    public static boolean tokensEqual(Token a, Token b) {
        if (a instanceof TextToken) {
            if (!(b instanceof TextToken)) {
                return false;
            }
            TextToken charA = (TextToken) a;
            TextToken charB = (TextToken) b;
            if (!Intrinsics.areEqual(charA.text, charB.text) || charA.literal != charB.literal) {
                return false;
            }
        } else {
            if (!(a instanceof CommandToken)) {
                SourceRange none = null;
                // The fallback for every token kind other than text and command. Both sides are
                // range-stripped first, and null is kept as null so two nulls compare equal.
                return Intrinsics.areEqual(a != null ? a.withRange(none) : null, b != null ? b.withRange(none) : null);
            }
            if (!(b instanceof CommandToken)) {
                return false;
            }
            CommandToken commandA = (CommandToken) a;
            CommandToken commandB = (CommandToken) b;
            if (!Intrinsics.areEqual(commandA.name, commandB.name)
                    || commandA.expandable != commandB.expandable
                    || commandA.quoted != commandB.quoted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies {@code body} with the given span, replacing #1, #2, ... by the
     * matching arguments and ## by a single #.
     */
    public static ArrayList substituteArguments(List body, ArrayList args, SourceRange span) {
        ArrayList result = new ArrayList<>();
        int i = 0;
        while (i < body.size()) {
            // next is the index after the current token. The ## and #n cases skip two tokens
            // instead, because they consume the following token too.
            int next = i + 1;
            Token tok = (Token) body.get(i);
            if (tok instanceof TextToken) {
                TextToken charTok = (TextToken) tok;
                String text = charTok.text;
                // Only a text token whose whole text is "#" starts a parameter reference. The
                // number must be the complete text of the following token: body [#, 2, x] with
                // args [[a], [b, c]] becomes [b, c, x].
                if (Intrinsics.areEqual(text, "#")) {
                    Object following = CollectionsKt.getOrNull(body, next);
                    TextToken nextChar = following instanceof TextToken ? (TextToken) following : null;
                    if (Intrinsics.areEqual(nextChar != null ? nextChar.text : null, "#")) {
                        // ## -> #
                        result.add(new TextToken(text, span, charTok.literal));
                        // Both # tokens are consumed here, so "##1" produces the tokens # and 1
                        // and is not treated as a reference to the first argument.
                        i += 2;
                        continue;
                    }
                    // toIntOrNull parses the whole text, so a following token "12" is read as 12,
                    // and a token such as "1a" gives null and no substitution.
                    Integer nextInt = null;
                    if (nextChar != null && nextChar.text != null) {
                        nextInt = StringsKt.toIntOrNull(nextChar.text);
                    }
                    // An out-of-range number, such as #3 when only two arguments exist, is not
                    // substituted. The # is copied as an ordinary token, and the digit is copied
                    // on the next pass.
                    if (nextInt != null && 1 <= nextInt && nextInt <= args.size()) {
                        // #1, #2, etc. are replaced by arguments
                        for (Object arg : (Iterable) args.get(nextInt - 1)) {
                            // Argument tokens take the span of the call site, so errors raised
                            // while reading the expansion point at the macro use rather than at
                            // its arguments' original text.
                            result.add(((Token) arg).withRange(span));
                        }
                        i += 2;
                        continue;
                    }
                }
            }
            // Every copied token takes the call-site span, just like substituted arguments.
            result.add(tok.withRange(span));
            i = next;
        }
        return result;
    }

    /**
     * Each call counts as one expansion however many tokens it pushes, and the token count adds
     * the list size. Nothing in this class resets either counter, so the limits apply to
     * everything one expander pushes.
     */
    public final void pushTokens(List tokens, SourceRange span) {
        expansionCount++;
        tokenCount += tokens.size();

        // Past either limit the tokens are dropped and only an error is recorded. The caller has
        // already consumed the triggering token and still returns true, so a definition that keeps
        // re-expanding itself stops producing input instead of looping.
        if (expansionCount > 10_000 || tokenCount > 100_000)
            reportError(span, "Macro expansion limit exceeded");
        else getStream().pushBack(tokens);
    }

    /**
     * Expands the next token of the input stream if it is a user-defined
     * environment, a user-defined macro or one of the special expansion
     * commands, and pushes the expansion back onto the stream.
     * <p>
     * Returns {@code true} iff the next token was consumed.
     */
    public final boolean expandNext() {
        // Works on the substitute stream if one is set, so the same logic expands tokens for
        // whichever stream getStream picks.
        TokenCursor stream = getStream();
        Token token = stream.peekToken();
        // At the end of input there is nothing to expand, and false tells the caller no token was
        // consumed.
        if (token == null) {
            return false;
        }
        if (token instanceof BeginToken) {
            // User-defined environments are kept in settings.localStrings, and a null table is
            // treated as having none.
            Map envs = settings.localStrings == null ? MapsKt.emptyMap() : settings.localStrings;
            BeginToken beginToken = (BeginToken) token;
            String id = beginToken.name;
            SourceRange span = beginToken.range;

            // Only environments found in this table are expanded. Any other \begin is left in the
            // stream, and the method returns false at its end.
            EnvironmentDefinition macro = (EnvironmentDefinition) envs.get(id);
            if (macro != null) {
                // Advance the stream to the next token.
                stream.advance();
                if (settings.groupDepth < 128) {
                    // Arguments are read right after \begin{id}, before the body is collected, so
                    // they come from the text that directly follows the \begin.
                    ArrayList arguments = readArguments(macro.argCount, macro.defaultArg);
                    ArrayList body = new ArrayList<>();
                    // count starts at 1 for the consumed \begin and tracks nested environments of
                    // the same name. For \begin{foo} a \begin{foo} b \end{foo} c \end{foo} it goes
                    // 1, 2, 1, 0, and the body is a \begin{foo} b \end{foo} c, whose inner
                    // environment is expanded later when it is read again.
                    int count = 1;
                    while (!stream.isAtEnd()) {
                        Token next = stream.advance();
                        if (next == null) break;
                        if (next instanceof BeginToken && ((BeginToken) next).name.equals(id)) {
                            count++;
                        }
                        if (next instanceof EndToken && ((EndToken) next).name.equals(id)) {
                            count--;
                        }
                        // The matching \end is consumed but never added to the body.
                        if (count == 0) break;
                        body.add(next);
                    }

                    // Without a matching \end the error is recorded, and everything up to the end
                    // of input is still expanded as the body.
                    if (count != 0) reportError(span, "Missing \\end{" + id + "}");
                    // The result is an opening brace, the begin code, the unchanged body, the end
                    // code and a closing brace. Arguments are substituted only into the begin and
                    // end code, never into the body.
                    Collection beginGroup = (Collection) CollectionsKt.listOf(new BraceOpenToken(span));
                    ArrayList content = (ArrayList) CollectionsKt.plus((Collection) CollectionsKt.plus(beginGroup,
                            (Iterable) substituteArguments(macro.beginBody, arguments, span)), (Iterable) body);
                    ArrayList expansion = (ArrayList) CollectionsKt.plus(
                            (Collection) content, (Iterable) substituteArguments(macro.endBody, arguments, span));

                    // lookAhead(-1) returns the last consumed token, normally the matching \end,
                    // whose range is given to the closing brace. Without it, the \begin span is
                    // used.
                    Token lastToken = stream.lookAhead(-1);
                    SourceRange endSpan;
                    if (lastToken == null || (endSpan = lastToken.getRange()) == null) {
                        endSpan = span;
                    }
                    pushTokens((ArrayList) CollectionsKt.plus(expansion, new BraceCloseToken(endSpan)), span);
                    return true;
                }
                // The \begin is already consumed, but the environment content is left in the
                // stream unexpanded. Returning true still reports the consumption.
                reportError(span, "Macro expansion group nesting limit exceeded");
                return true;
            }
        } else if (token instanceof CommandToken) {
            CommandToken commandToken = (CommandToken) token;
            // A command whose expandable flag is false is never expanded here and falls through to
            // return false.
            if (commandToken.expandable) {
                // Quoted commands skip the macro lookup and are handled only as special commands,
                // or left alone.
                MacroDefinition macro = commandToken.quoted ? null :
                        (MacroDefinition) settings.getMacros().get(commandToken.name);

                // An alias whose single body token is a special command, as \let\x\fi would
                // produce, is handled as that special command. Clearing macro sends it down the
                // special-command path.
                boolean isAlias = macro != null && macro.isAlias;
                if (isAlias) {
                    Object lastToken = CollectionsKt.singleOrNull(macro.body);
                    CommandToken aliased = lastToken instanceof CommandToken ? (CommandToken) lastToken : null;
                    if (aliased != null && specialCommands.contains(aliased.name)) {
                        token = CommandToken.copy(aliased, commandToken.range, false, false, 13);
                        macro = null;
                    }
                }
                // Non-macro commands reach the switch. Any name other than the special ones
                // returns false without consuming anything.
                if (macro == null) {// not a macro, so special command
                    CommandToken special = (CommandToken) token;
                    SourceRange span = special.range;
                    String name = special.name;
                    switch (name) {
                        // Both conditionals leave the switch and are handled by the shared code
                        // after it.
                        case "ifdefined":
                        case "ifx":
                            break;
                        case "csname": {
                            // Consumes \csname itself. The name is then built from the tokens that
                            // follow.
                            stream.advance();
                            StringBuilder result = new StringBuilder();
                            boolean endcsname = false;
                            // Before taking each token, expandNextLimited runs repeatedly until
                            // the next token is \endcsname or nothing more expands. Macros inside
                            // the name are thus replaced by their text: \csname a\foo\endcsname
                            // with \foo expanding to bc builds the name abc.
                            while (!stream.isAtEnd()) {
                                // expand everything up to \endcsname
                                CommandToken peeked;
                                do {
                                    Token peekedToken = stream.peekToken();
                                    peeked = peekedToken instanceof CommandToken ? (CommandToken) peekedToken : null;
                                } while (!Intrinsics.areEqual(peeked != null ? peeked.name : null, "endcsname")
                                        && expandNextLimited());
                                // A null here means input ran out, which leaves endcsname false
                                // and leads to the Missing \endcsname error.
                                Token next = stream.advance();
                                if (next == null) break;
                                if (next instanceof CommandToken
                                        && Intrinsics.areEqual(((CommandToken) next).name, "endcsname")) {
                                    endcsname = true;
                                    break;
                                }
                                // Text tokens contribute their text to the name.
                                if (next instanceof TextToken) {
                                    result.append(((TextToken) next).text);
                                    continue;
                                }
                                // Marker tokens are skipped silently. Any other token is reported,
                                // left out of the name, and collection continues.
                                if (!(next instanceof MarkerToken)) {
                                    reportError(next.getRange(), "Expected character in \\csname");
                                }
                            }
                            if (!endcsname)
                                reportError(span, "Missing \\endcsname");
                            String csname = result.toString();
                            // A name that settings does not know is first defined as a macro
                            // expanding to \relax, as TeX does, so the pushed command always
                            // resolves to something.
                            if (!settings.isKnownCommand(csname)) {
                                // an undefined name is defined as \relax
                                List definedBody = CollectionsKt.listOf(new CommandToken("relax", null, 6));
                                settings.addMacro(new MacroDefinition(csname, 0, definedBody, null, null, 56), false);
                            }
                            // The pushed command's range is taken from stream.rangeAt, starting at
                            // the start of the \csname span. pushTokens itself gets the \csname
                            // span.
                            SourceRange trueSpan = stream.rangeAt(span.start);
                            pushTokens(CollectionsKt.listOf(new CommandToken(csname, trueSpan, 12)), span);
                            return true;
                        }
                        case "expandafter": {
                            // After consuming \expandafter, the next token is set aside and the
                            // one after it is expanded once. The saved token is then pushed back
                            // in front: \expandafter\a\b with \b expanding to xy leaves \a x y.
                            stream.advance();
                            Token expandableToken = stream.nextSafe();
                            // With nothing after \expandafter, only the \expandafter is consumed.
                            if (expandableToken == null) {
                                return true;
                            }
                            // One call expands at most one token, and if that token is not
                            // expandable the input is unchanged and the saved token simply returns
                            // to the front.
                            expandNextLimited();
                            pushTokens(CollectionsKt.listOf(expandableToken), span);
                            return true;
                        }
                        // These names are consumed by the conditional and \csname loops when they
                        // belong there, so reaching them here means they are unmatched. They are
                        // consumed and reported.
                        case "fi":
                        case "else":
                        case "endcsname":
                            stream.advance();
                            reportError(span, "Unexpected \\" + name);
                            return true;
                        case "mathpalette": {
                            // expands to \mathchoice with one branch per math style
                            stream.advance();
                            // The first group read is the code placed before each style switch,
                            // and the second is the formula placed inside braces after it.
                            List text = stream.collectLeading();
                            List formula = stream.collectLeading();

                            // Produces
                            // \mathchoice{T\displaystyle{F}}{T\textstyle{F}}{T\scriptstyle{F}}{T\scriptscriptstyle{F}},
                            // where T and F are the two collected groups, all tokens carrying the
                            // \mathpalette span.
                            ArrayList mathStyles = CollectionsKt.arrayListOf(
                                    new Token[] {new CommandToken("mathchoice", span, 12)});
                            for (String mathstyle : CollectionsKt.listOf(
                                    new String[] {"displaystyle", "textstyle", "scriptstyle", "scriptscriptstyle"})) {
                                mathStyles.add(new BraceOpenToken(span));
                                mathStyles.addAll(text);
                                mathStyles.add(new CommandToken(mathstyle, span, 12));
                                mathStyles.add(new BraceOpenToken(span));
                                mathStyles.addAll(formula);
                                mathStyles.add(new BraceCloseToken(span));
                                mathStyles.add(new BraceCloseToken(span));
                            }
                            pushTokens(mathStyles, span);
                            return true;
                        }
                        case "noexpand": {
                            // Consumes \noexpand, then takes the token it applies to. If no token
                            // follows, only \noexpand is consumed.
                            stream.advance();
                            Token next = stream.nextSafe();
                            if (next != null) {
                                if (next instanceof CommandToken) {
                                    // With no substitute stream, a name is replaced by \relax with
                                    // its original range when it is undefined, is a special
                                    // command, or is an unquoted user macro. Any other command
                                    // becomes a CommandToken.copy.
                                    if (this.stream == null) {
                                        CommandToken nextCommand = (CommandToken) next;
                                        String defName = nextCommand.name;
                                        if (!isDefinedCommand(defName)
                                                || !nextCommand.quoted && settings.getMacros().containsKey(defName)
                                                || specialCommands.contains(defName)) {
                                            next = new CommandToken("relax", nextCommand.range, 4);
                                        } else {
                                            next = CommandToken.copy(nextCommand, null, false, false, 11);
                                        }
                                    } else {
                                        // With a substitute stream set, every command is copied
                                        // the same way, without the \relax test.
                                        next = CommandToken.copy((CommandToken) next, null, false, false, 11);
                                    }
                                }
                                // The resulting token, or an unchanged non-command token, is
                                // pushed back so it is read next.
                                pushTokens(CollectionsKt.listOf(next), span);
                                return true;
                            }
                            return true;
                        }
                        default:
                            return false;
                    }

                    // \ifdefined and \ifx
                    stream.advance();
                    stream.skipIgnored();
                    Token condToken = stream.nextSafe();
                    boolean condition;
                    if (name.equals("ifdefined")) {
                        // \ifdefined is true for any non-command token, or for a command that
                        // settings.isKnownCommand accepts, and false when nothing follows.
                        condition = condToken != null && (!(condToken instanceof CommandToken)
                                || settings.isKnownCommand(((CommandToken) condToken).name));
                    } else {
                        Token condTest = stream.nextSafe();
                        // \ifx compares the meanings from expandToken, so two names aliased to the
                        // same command, or two undefined names, are equal.
                        condition = Intrinsics.areEqual(expandToken(this, condToken), expandToken(this, condTest));
                    }
                    ArrayList evaluatedBody = new ArrayList<>();
                    // value is true while scanning the first branch and becomes false after a
                    // top-level \else. A token is kept only when it belongs to the branch that
                    // matches condition.
                    boolean value = true;
                    // offset counts nested \ifdefined and \ifx so their own \else and \fi are not
                    // mistaken for this conditional's. Those nested tokens are kept in the chosen
                    // branch and re-evaluated when the result is read again.
                    int offset = 0;
                    boolean endOfBranch = false;
                    while (!stream.isAtEnd()) {
                        Token next = stream.advance();
                        if (next == null) break;
                        if (next instanceof CommandToken) {
                            String nextName = ((CommandToken) next).name;
                            // Only these two names open a nested level. An alias of a conditional
                            // is not counted.
                            if (Intrinsics.areEqual(nextName, "ifdefined") || Intrinsics.areEqual(nextName, "ifx")) {
                                offset++;
                            }
                            if (Intrinsics.areEqual(nextName, "fi")) {
                                if (offset == 0) {
                                    // The top-level \fi ends the scan and is consumed without
                                    // being kept.
                                    endOfBranch = true;
                                    break;
                                }
                                offset--;
                            }
                            if (Intrinsics.areEqual(nextName, "else") && offset == 0) {
                                value = false;
                                continue;
                            }
                        }
                        // Example: \ifdefined\x A\else B\fi with \x known keeps A. With \x unknown
                        // it keeps B.
                        if (condition == value) evaluatedBody.add(next);
                    }
                    // Without a closing \fi, the error is recorded and the tokens gathered up to
                    // the end of input are still pushed.
                    if (!endOfBranch) reportError(span, "Missing \\fi");
                    pushTokens(evaluatedBody, span);
                    return true;
                }

                // From here the token is a user macro. Parameters holds the \def-style parameter
                // text, and argCount the number of arguments.
                int argCount = macro.argCount;
                List parameters = macro.parameters;

                // The macro name is consumed before the nesting check, so it is dropped even when
                // the limit is reported.
                stream.advance();
                SourceRange span = ((CommandToken) token).range;
                if (settings.groupDepth >= 128) {
                    reportError(span, "Macro expansion group nesting limit exceeded");
                    return true;
                }
                // For a starred macro, a following text token containing * is consumed as the star
                // before the arguments are read.
                if (macro.starred) {
                    stream.skipIgnored();
                    Token next = stream.peekToken();
                    TextToken charNext = next instanceof TextToken ? (TextToken) next : null;
                    String nextString;
                    boolean isStarred = charNext != null && (nextString = charNext.text) != null
                            && StringsKt.contains(nextString, "*", false);
                    if (isStarred) stream.nextSafe();
                    stream.collectTrailing();
                }
                ArrayList arguments;
                // A non-empty parameter list means \def-style matching against the input.
                // Otherwise arguments are read by readArguments, with an optional default first
                // argument.
                if (!parameters.isEmpty()) {
                    // Every argument starts as an empty list, so an argument whose parameter is
                    // never reached, for example after an invalid parameter stops the scan,
                    // expands to nothing.
                    arguments = new ArrayList<>(argCount);
                    for (int i = 0; i < argCount; i++) arguments.add(EmptyList.INSTANCE);
                    int i = 0;
                    while (i < parameters.size()) {
                        Object parameter = parameters.get(i);
                        TextToken runningCharToken = parameter instanceof TextToken ? (TextToken) parameter : null;
                        // A parameter token other than # is literal text that the next input token
                        // must match. The input token is consumed whether or not it matches, and a
                        // mismatch is only reported.
                        if (!Intrinsics.areEqual(runningCharToken != null ? runningCharToken.text : null, "#")) {
                            // plain text before a parameter must match the input
                            if (!tokensEqual((Token) parameters.get(i), getStream().nextSafe())) {
                                reportError(span, "Macro parameter prefix mismatch");
                            }
                            i++;
                            continue;
                        }
                        // The token after # must be a whole number from 1 to argCount, naming
                        // which argument slot this parameter fills.
                        Object nextParameter = CollectionsKt.getOrNull(parameters, i + 1);
                        TextToken charNext = nextParameter instanceof TextToken ? (TextToken) nextParameter : null;
                        Integer argument;
                        if (charNext != null && charNext.text != null) {
                            argument = StringsKt.toIntOrNull(charNext.text);
                        } else {
                            argument = null;
                        }
                        // An invalid parameter reference stops parameter processing, and later
                        // parameters are left unread.
                        if (argument == null || argument < 1 || argument > argCount) {
                            reportError(span, "Invalid macro parameter");
                            break;
                        }
                        i += 2;
                        List parameterDelimiter = new ArrayList<>();
                        // The delimiter is every parameter token after #n up to the next #. For
                        // parameters # 1 . # 2 ; the first argument ends at "." and the second at
                        // ";".
                        for (Object parameterToken : (Iterable) CollectionsKt.drop(parameters, i)) {
                            TextToken charToken = parameterToken instanceof TextToken ? (TextToken) parameterToken : null;
                            if (Intrinsics.areEqual(charToken != null ? charToken.text : null, "#")) {
                                break;
                            }
                            parameterDelimiter.add(parameterToken);
                        }
                        i += parameterDelimiter.size();

                        // A non-empty delimiter means the argument runs until that token sequence
                        // appears at brace depth 0. With no delimiter, a single group or token is
                        // read instead.
                        if (!parameterDelimiter.isEmpty()) {
                            // collect tokens until the delimiter is found at group depth 0
                            ArrayList argumentContent = new ArrayList<>();
                            List result = argumentContent;
                            int depth = 0;
                            boolean matched = false;

                            while (!getStream().isAtEnd() && !matched) {
                                Token collectToken = getStream().advance();
                                if (collectToken == null) break;
                                TextToken collectChar = collectToken instanceof TextToken ? (TextToken) collectToken : null;
                                // A literal text token is never split and is matched as one whole
                                // token.
                                if (collectChar != null && collectChar.literal) {
                                    collectChar = null;
                                }
                                String charChars = collectChar != null ? collectChar.text : null;

                                // Non-literal text is split into one token per character, with a
                                // surrogate pair kept together, so a delimiter can end inside a
                                // longer text token. With delimiter "." and input text ab.cd, the
                                // pieces a, b and . are added, and the match fires after the ".".
                                int m = 0;
                                do {
                                    Token fullToken;
                                    if (charChars != null) {
                                        // split plain text into single characters
                                        int block = Character.isHighSurrogate(charChars.charAt(m))
                                                && m + 1 < charChars.length()
                                                && Character.isLowSurrogate(charChars.charAt(m + 1)) ? 2 : 1;
                                        int end = m + block;
                                        fullToken = new TextToken(charChars.substring(m, end),
                                                ((TextToken) collectToken).range, 4);
                                        m = end;
                                    } else {
                                        fullToken = collectToken;
                                    }
                                    argumentContent.add(fullToken);

                                    // Brace depth is tracked so a delimiter inside braces is
                                    // ignored: with delimiter ".", the input {a.b}. ends only at
                                    // the second ".".
                                    if (fullToken instanceof BraceOpenToken) depth++;
                                    if (fullToken instanceof BraceCloseToken) depth--;

                                    // Check if ended with delimiter list.
                                    if (depth == 0 && argumentContent.size() >= parameterDelimiter.size()) {
                                        boolean endArgument = true;
                                        for (int k = 0; k < parameterDelimiter.size(); k++) {
                                            if (!tokensEqual((Token) argumentContent.get(
                                                            argumentContent.size() - parameterDelimiter.size() + k),
                                                    (Token) parameterDelimiter.get(k))) {
                                                endArgument = false;
                                                break;
                                            }
                                        }
                                        if (endArgument) {
                                            // The matched delimiter tokens are removed, so they
                                            // are consumed but not part of the argument.
                                            int delimiterSize = parameterDelimiter.size();
                                            for (int k = 0; k < delimiterSize; k++) {
                                                argumentContent.remove(argumentContent.size() - 1);
                                            }
                                            // The unused rest of a split text token, cd in the
                                            // ab.cd example, is pushed back directly onto the
                                            // stream instead of through pushTokens, so it does not
                                            // add to the expansion counters.
                                            if (charChars != null && m < charChars.length()) {
                                                getStream().pushBack(CollectionsKt.listOf(
                                                        new TextToken(charChars.substring(m),
                                                                ((TextToken) collectToken).range, 4)));
                                            }
                                            matched = true;
                                        }
                                    }
                                } while (!matched && charChars != null && m < charChars.length());
                            }
                            // Without a match, all input up to the end of the stream becomes the
                            // argument, and an error is recorded.
                            if (!matched) {
                                reportError(span, "Missing macro argument delimiter");
                            }
                            // strip braces that enclose the whole argument
                            if (CollectionsKt.firstOrNull(result) instanceof BraceOpenToken
                                    && CollectionsKt.lastOrNull(result) instanceof BraceCloseToken) {
                                int groupLevel = 0;
                                boolean outerGroup = true;
                                for (int j = 0; j < argumentContent.size(); j++) {
                                    Token item = (Token) argumentContent.get(j);
                                    if (item instanceof BraceOpenToken) {
                                        groupLevel++;
                                    }
                                    if (item instanceof BraceCloseToken) {
                                        groupLevel--;
                                    }
                                    if (groupLevel == 0 && j != argumentContent.size() - 1) {
                                        outerGroup = false;
                                        break;
                                    }
                                }
                                if (outerGroup && groupLevel == 0)
                                    result = CollectionsKt.dropLast(CollectionsKt.drop(result, 1), 1);
                            }

                            // The argument is stored at slot n-1. If the same number appears twice
                            // in the parameters, the later match replaces the earlier one.
                            arguments.set(argument - 1, result);
                        } else {
                            // undelimited argument
                            arguments.set(argument - 1, getStream().collectLeading());
                        }
                    }
                } else {
                    // With no parameter text, plain arguments are read, and the first is optional
                    // when the macro has a default.
                    arguments = readArguments(argCount, macro.defaultArg);
                }

                // The macro body gets its arguments substituted, with a range from stream.rangeAt
                // starting at the macro name. Limit errors from pushTokens are reported at the
                // name's span.
                List expansion = substituteArguments(macro.body, arguments, stream.rangeAt(span.start));
                pushTokens(expansion, span);
                return true;
            }
        }
        // Reached for tokens of other kinds, non-expandable commands, and \begin of an environment
        // that is not user-defined. None of these consume anything.
        return false;
    }

    /**
     * Expands the next token like {@link #expandNext()}, limiting the
     * depth of nested calls.
     */
    public final boolean expandNextLimited() {
        // nestingDepth counts calls of this method that are still running, through recursion such
        // as \csname or \expandafter expanding tokens inside their own expansion.
        int depth = nestingDepth;
        // At depth 256 the next token is consumed and reported instead of expanded. Returning true
        // lets loops such as the one in \csname keep going, one discarded token at a time, until
        // the input ends.
        if (depth >= 256) {
            Token token = getStream().advance();
            if (token == null) {
                return false;
            }
            reportError(token.getRange(), "Macro expansion nesting limit exceeded");
            return true;
        }
        // The depth is raised before expanding and lowered in finally, so it is restored even if
        // expandNext throws.
        nestingDepth = depth + 1;
        try {
            return expandNext();
        } finally {
            nestingDepth--;
        }
    }

    /**
     * The field takes precedence. When it is null, the settings' token stream is used, so callers
     * can redirect expansion by setting the field.
     */
    public final TokenCursor getStream() {
        TokenCursor current = this.stream;
        if (current == null) {
            // Without a substitute stream, tokens come from settings.tokens.
            return settings.tokens;
        }
        return current;
    }

    /**
     * Errors are collected in settings.errors as MACRO_ERROR issues with ERROR severity, and
     * execution continues after the call.
     */
    public final void reportError(SourceRange span, String message) {
        settings.errors.add(new ParseIssue(span, message, Severity.ERROR, MathErrorCode.MACRO_ERROR));
    }

    /**
     * Reads {@code argCount} arguments from the current input. If
     * {@code defaultArguments} is given, the first argument is optional and
     * falls back to it.
     */
    public final ArrayList readArguments(int argCount, List defaultArguments) {
        // Returns one list per argument, in order. An argCount of 0 gives an empty list.
        ArrayList arguments = new ArrayList<>();
        for (int i = 0; i < argCount; i++) {
            List argument;
            // Only the first argument can be optional. If collectTrailing returns null, the
            // default tokens are used. With argCount 2 and default D, the result is [the
            // collectTrailing list or D, the collectLeading list].
            if (i == 0 && defaultArguments != null) {
                argument = getStream().collectTrailing();
                if (argument == null) {
                    argument = defaultArguments;
                }
            } else {
                // Every other argument, and the first when there is no default, comes from
                // collectLeading.
                argument = getStream().collectLeading();
            }
            arguments.add(argument);
        }
        return arguments;
    }
}

/*
 * Turns one definition command read from a TokenCursor into a macro or environment entry on a
 * MathTokenizer, and returns a node that describes what was defined, or an error node. The mode
 * set at construction picks one of four forms: a one-argument macro wrapped in left and right
 * commands, an environment with begin and end token lists, a zero-argument operatorname macro, and
 * an alias of one command to another token. Each form reads its pieces from the cursor in a fixed
 * order and then registers the result. On success it clears the tokenizer's globalFlag, so a set
 * flag is used up by one definition.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Collection;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Keeps only the three constructor values, so each invoke performs one parse; it advances the
 * shared cursor and may change the tokenizer's macro and environment tables.
 */
public final class CommandParser implements Function0 {
    public final int mode;
    public final MathTokenizer context;
    public final TokenCursor token;

    /**
     * Arguments come in cursor, tokenizer, mode order, unlike the field order; modes 0, 1 and 2
     * pick the first three forms, and any other value selects the alias form.
     */
    public CommandParser(TokenCursor tokenCursor, MathTokenizer mathParser, int i) {
        this.mode = i;
        this.token = tokenCursor;
        this.context = mathParser;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        MathNode node;
        MathTokenizer mathParser = this.context;
        TokenCursor tokenCursor = this.token;
        switch (i) {
            case 0:
                // Case 0: without a command name no groups are read and an error node is returned.
                String readCommandName = MathParseHelpers.readCommandName(tokenCursor);
                if (readCommandName != null) {
                    // The first leading group supplies the tokens placed after left, and the
                    // second supplies the tokens placed after right; they are read from the cursor
                    // in that order.
                    List parameters = tokenCursor.collectLeading();
                    List replacement = tokenCursor.collectLeading();
                    List leftCommand = CollectionsKt.listOf(new CommandToken("left", null, 14));
                    ArrayList withLeft = (ArrayList) CollectionsKt.plus((Collection) leftCommand, (Iterable) parameters);
                    // The body becomes left, the first group, the text tokens # and 1, right, then
                    // the second group; for groups [(] and [)] it reads left ( # 1 right ), with
                    // the single argument at #1.
                    List delimiterTokens = CollectionsKt.listOf(new Token[]{new TextToken("#", null, 6), new TextToken("1", null, 6), new CommandToken("right", null, 14)});
                    ArrayList withDelimiters = (ArrayList) CollectionsKt.plus((Collection) withLeft, (Iterable) delimiterTokens);
                    ArrayList delimiterBody = (ArrayList) CollectionsKt.plus((Collection) withDelimiters, (Iterable) replacement);
                    MacroDefinition macroDefinition = new MacroDefinition(readCommandName, 1, delimiterBody, null, null, 88);
                    // The global flag is captured and cleared before registration, so addMacro
                    // receives it as an argument and the next definition starts with the flag
                    // false.
                    boolean z = mathParser.globalFlag;
                    mathParser.globalFlag = false;
                    mathParser.addMacro(macroDefinition, z);
                    // The node repeats the name, the argument count of 1 and the same body list
                    // given to the definition.
                    node = new MacroCall(readCommandName, 1, delimiterBody, null, 24);
                } else {
                    node = MathParseHelpers.errorNode(tokenCursor, mathParser, "Missing delimiter command");
                }
                return node;
            case 1:
                // Case 1: consumeFlag is called and its result is discarded; the environment name
                // is the text of the next leading group, with surrounding whitespace trimmed.
                MathParseHelpers.consumeFlag(tokenCursor);
                String environmentName = StringsKt.trim(MathParseHelpers.singleText(tokenCursor.collectLeading())).toString();
                List countGroup = tokenCursor.collectTrailing();
                Integer parsedCount;
                // no count group means zero arguments, an unparsable one is rejected below
                int argCount = countGroup != null ? (parsedCount = StringsKt.toIntOrNull(MathParseHelpers.singleText(countGroup))) != null ? parsedCount.intValue() : -1 : 0;
                List defaultArgument = null;
                // A default-argument group is looked for only when at least one argument is
                // declared: with {2} it is read, but with no count or the unparsable value -1 it
                // is not.
                if (argCount > 0) {
                    defaultArgument = tokenCursor.collectTrailing();
                }
                // The begin and end groups are read whatever the count, so an out-of-range count
                // still moves the cursor past them before the error node is built.
                List beginTokens = tokenCursor.collectLeading();
                List endTokens = tokenCursor.collectLeading();
                // Only counts 0 through 9 pass: {12} gives 12 and an unparsable group gives -1,
                // and both fail here.
                if (argCount >= 0 && argCount < 10) {
                    EnvironmentDefinition environmentDefinition = new EnvironmentDefinition(environmentName, argCount, beginTokens, endTokens, defaultArgument);
                    // The local environment map is created on first use and stored back on the
                    // tokenizer before putScoped uses it.
                    LinkedHashMap linkedHashMap = mathParser.localStrings;
                    if (linkedHashMap == null) {
                        linkedHashMap = new LinkedHashMap();
                        mathParser.localStrings = linkedHashMap;
                    }
                    // putScoped returns the new scope value, which replaces stringScope; the
                    // global flag is passed in and cleared only after this call.
                    mathParser.stringScope = mathParser.putScoped(linkedHashMap, mathParser.stringScope, environmentName, environmentDefinition, mathParser.globalFlag);
                    mathParser.globalFlag = false;
                    // The node keeps the default argument as plain text, or null when none was
                    // read.
                    node = new EnvironmentNode(environmentName, argCount, beginTokens, endTokens, defaultArgument != null ? MathParseHelpers.singleText(defaultArgument) : null, null);
                } else {
                    node = MathParseHelpers.errorNode(tokenCursor, mathParser, "Environment argument count must be between 0 and 9");
                }
                return node;
            case 2:
                // Case 2: the flag result decides whether a * text token follows the operatorname
                // command in the body.
                boolean consumeFlag = MathParseHelpers.consumeFlag(tokenCursor);
                String readCommandName2 = MathParseHelpers.readCommandName(tokenCursor);
                if (readCommandName2 != null) {
                    List operatorArguments = tokenCursor.collectLeading();
                    List operatorCommand = CollectionsKt.listOf(new CommandToken("operatorname", null, 14));
                    List starPrefix = consumeFlag ? CollectionsKt.listOf(new TextToken("*", null, 6)) : EmptyList.INSTANCE;
                    OperatorNames operatorStyle;
                    // The body is operatorname, an optional *, an OperatorWrapper, the leading
                    // group, then an OperatorUnwrapper built from the same OperatorNames.DEFAULT
                    // value, so the two match; for group [f o o] with no flag it reads
                    // operatorname wrapper f o o unwrapper.
                    ArrayList operatorHeader = (ArrayList) CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) operatorCommand, (Iterable) starPrefix), new OperatorWrapper(operatorStyle = OperatorNames.DEFAULT));
                    ArrayList operatorBody = (ArrayList) CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) operatorHeader, (Iterable) operatorArguments), new OperatorUnwrapper(operatorStyle));
                    // Registered with zero arguments, so the whole leading group becomes fixed
                    // text of the operator.
                    MacroDefinition operatorDefinition = new MacroDefinition(readCommandName2, 0, operatorBody, null, null, 120);
                    boolean z2 = mathParser.globalFlag;
                    mathParser.globalFlag = false;
                    mathParser.addMacro(operatorDefinition, z2);
                    node = new MacroCall(readCommandName2, 0, operatorBody, null, 24);
                } else {
                    node = MathParseHelpers.errorNode(tokenCursor, mathParser, "Missing operator command");
                }
                return node;
            default:
                // Default case: the first non-ignored token is consumed even when it is not a
                // command, so the error return below leaves that token already taken.
                tokenCursor.skipIgnored();
                Token first = tokenCursor.nextSafe();
                String str = null;
                CommandToken nameToken = first instanceof CommandToken ? (CommandToken) first : null;
                String str2 = nameToken != null ? nameToken.name : null;
                if (str2 != null) {
                    tokenCursor.skipIgnored();
                    Token next = tokenCursor.peekToken();
                    TextToken symbolToken = next instanceof TextToken ? (TextToken) next : null;
                    if (symbolToken != null) {
                        str = symbolToken.text;
                    }
                    // An = between the name and the value is optional; when it is present, it and
                    // any ignored tokens after it are skipped.
                    if (Intrinsics.areEqual(str, "=")) {
                        tokenCursor.advance();
                        tokenCursor.skipIgnored();
                    }
                    // A missing value token ends the alias with an error node.
                    Token value = tokenCursor.nextSafe();
                    if (value == null) {
                        return MathParseHelpers.errorNode(tokenCursor, mathParser, "Missing \\let value");
                    }
                    CommandToken nameToken2 = value instanceof CommandToken ? (CommandToken) value : null;
                    // When the value is a command that already has a macro, that definition is
                    // copied under the new name and keeps its arguments and body; otherwise the
                    // new macro has no arguments and a one-token body, holding a copy of a command
                    // token or the token itself.
                    MacroDefinition macroDefinition2 = nameToken2 != null ? (MacroDefinition) mathParser.getMacros().get(nameToken2.name) : null;
                    MacroDefinition macroDefinition3 = macroDefinition2 != null ? MacroDefinition.copy(macroDefinition2, str2, null, null, null, 126) : new MacroDefinition(str2, 0, CollectionsKt.listOf(value instanceof CommandToken ? CommandToken.copy((CommandToken) value, null, false, true, 7) : value), null, null, 56);
                    boolean z3 = mathParser.globalFlag;
                    mathParser.globalFlag = false;
                    mathParser.addMacro(macroDefinition3, z3);
                    // The node reports the argument count and body of whichever definition was
                    // registered.
                    return new MacroCall(str2, macroDefinition3.argCount, macroDefinition3.body, null, 24);
                }
                return MathParseHelpers.errorNode(tokenCursor, mathParser, "Expected a command after \\let");
        }
    }
}

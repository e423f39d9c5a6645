package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Reads a macro definition, run by TokenCursor.runGuarded so the tokens of the definition are
 * taken as written. kind 1 reads \newcommand{\name}[count][default]{body} (and \renewcommand,
 * \providecommand, which defines only a name not yet known); kind 0 reads \def\name parameter
 * text {body} (and \gdef, which is global, and \edef, \xdef, whose body is expanded first). The
 * macro is stored in the parser; the node left in the formula shows nothing.
 */
public final class DeferredParse implements Function0 {
    public final TokenCursor cursor;
    public final MathTokenizer parser;
    public final String name;
    public final int kind;

    public DeferredParse(TokenCursor cursor, MathTokenizer parser, String name, int kind) {
        this.cursor = cursor;
        this.parser = parser;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        TokenCursor cursor = this.cursor;
        MathTokenizer parser = this.parser;
        if (this.kind == 1) {
            MathParseHelpers.consumeFlag(cursor);
            String macroName = MathParseHelpers.readCommandName(cursor);
            if (macroName == null) {
                return MathParseHelpers.errorNode(cursor, parser, "Missing command name after \\" + this.name);
            }
            int argCount = 0;
            List countGroup = cursor.collectTrailing();
            if (countGroup != null) {
                Integer count = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) MathParseHelpers.singleText(countGroup)).toString());
                if (count == null || count < 0 || count > 9) {
                    return MathParseHelpers.errorNode(cursor, parser, "Argument count must be between 0 and 9");
                }
                argCount = count;
            }
            List defaultArg = argCount > 0 ? cursor.collectTrailing() : null;
            List body = cursor.collectLeading();
            boolean global = parser.globalFlag;
            parser.globalFlag = false;
            if (this.name.equals("providecommand") && parser.isKnownCommand(macroName)) {
                return new MacroCall(macroName, argCount, body, null);
            }
            parser.addMacro(new MacroDefinition(macroName, argCount, body, defaultArg, EmptyList.INSTANCE, false, false), global);
            return new MacroCall(macroName, argCount, body, null);
        }

        cursor.skipIgnored();
        Token nameToken = cursor.nextSafe();
        if (!(nameToken instanceof CommandToken)) {
            return MathParseHelpers.errorNode(cursor, parser, "Expected a command after \\" + this.name);
        }
        String macroName = ((CommandToken) nameToken).name;
        // The parameter text runs up to the body's opening brace; #1..#9 in it count the arguments.
        ArrayList parameters = new ArrayList();
        int argCount = 0;
        while (!cursor.isAtEnd() && !(cursor.peekToken() instanceof BraceOpenToken)) {
            Token token = cursor.nextSafe();
            if (token instanceof TextToken && !parameters.isEmpty()) {
                Object previous = parameters.get(parameters.size() - 1);
                if (previous instanceof TextToken && ((TextToken) previous).text.equals("#")) {
                    Integer number = StringsKt.toIntOrNull(((TextToken) token).text);
                    if (number != null && number > argCount) {
                        argCount = number;
                    }
                }
            }
            parameters.add(token);
        }
        List body = cursor.collectLeading();
        if (this.name.equals("edef") || this.name.equals("xdef")) {
            body = parser.parseFrom(body);
        }
        boolean global = parser.globalFlag || this.name.equals("gdef") || this.name.equals("xdef");
        parser.globalFlag = false;
        parser.addMacro(new MacroDefinition(macroName, argCount, body, null, parameters, false, false), global);
        return new MacroCall(macroName, argCount, body, null);
    }
}

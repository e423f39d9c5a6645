package unnamed;

import java.util.List;
import kotlin.text.Regex;

/**
 * The attribute argument of \enclose and \bbox: lengths, colours and borders.
 */
public final class MathAttributes {
    private MathAttributes() {}

    /** A length such as 2px or 0.5em. */
    public static final Regex pattern =
            new Regex("[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)\\s*(?:em|ex|mu|pt|px|mm|cm|in|bp|pc|dd|cc|sp)");

    /** A colour: #RGB to #RRGGBBAA, or a name. */
    public static final Regex colorPattern = new Regex("#[0-9A-Fa-f]{3,8}|[A-Za-z]+");

    /** A border: width, line style and colour, e.g. "1px solid red"; group 3 is the colour. */
    public static final Regex colors = new Regex(
            "([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)\\s*(?:em|ex|pt|px|mm|cm|in|bp|pc|dd|cc|sp))\\s+(solid|dashed|dotted|double)\\s+(#[0-9A-Fa-f]{3,8}|[A-Za-z]+)");

    /** The text of an optional [...] argument, or null when none follows. */
    public static String readBracketArg(TokenCursor tokens) {
        List argument = tokens.collectTrailing();
        return argument == null ? null : MathParseHelpers.singleText(argument);
    }
}

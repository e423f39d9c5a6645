package unnamed;

import java.util.List;
import java.util.Locale;
import kotlin.text.StringsKt;

/**
 * Colour arguments: \definecolor specs and the colour names of \color and \textcolor. A colour is
 * kept as a name (red) or as #RRGGBB.
 */
public final class ParseHelpers {
    private ParseHelpers() {}

    /**
     * The colour that spec gives in the model (HTML, rgb with 0..1 parts, RGB with 0..255 parts,
     * gray, or named for a colour already known), as #RRGGBB or a name; null when the spec does not
     * fit the model or the model is unknown.
     */
    public static String expandMacro(MathTokenizer parser, String model, String spec) {
        String value = StringsKt.trim((CharSequence) spec).toString();
        List parts = StringsKt.split(value, new char[]{','}, false, 0);
        switch (model) {
            case "HTML":
                return value.matches("[0-9A-Fa-f]{6}") ? "#" + value.toUpperCase(Locale.ROOT) : null;
            case "rgb":
            case "RGB": {
                if (parts.size() != 3) {
                    return null;
                }
                StringBuilder hex = new StringBuilder("#");
                for (Object part : parts) {
                    Double number = StringsKt.toDoubleOrNull(StringsKt.trim((CharSequence) part).toString());
                    if (number == null) {
                        return null;
                    }
                    int channel = (int) Math.round(model.equals("rgb") ? number * 255.0 : number);
                    if (channel < 0 || channel > 255) {
                        return null;
                    }
                    hex.append(String.format(Locale.ROOT, "%02X", channel));
                }
                return hex.toString();
            }
            case "gray": {
                Double number = StringsKt.toDoubleOrNull(value);
                if (number == null || number < 0.0 || number > 1.0) {
                    return null;
                }
                String channel = String.format(Locale.ROOT, "%02X", (int) Math.round(number * 255.0));
                return "#" + channel + channel + channel;
            }
            case "named": {
                String known = parser.localCounters != null ? parser.localCounters.get(value) : null;
                return known != null ? known : (value.isEmpty() ? null : value);
            }
            default:
                return null;
        }
    }

    /**
     * Reads the colour of \color and \textcolor: an optional [model] with its {spec}, or a {name},
     * which may be one defined by \definecolor. Null when the argument is missing or blank, or the
     * spec does not fit the model.
     */
    public static String readOptionalName(MathTokenizer parser) throws Exception {
        List model = parser.tokens.collectTrailing();
        MathNode argument = parser.parseArgument();
        if (argument == null) {
            return null;
        }
        String name = StringsKt.trim((CharSequence) StringUtils.plainTextOf(argument)).toString();
        if (name.isEmpty()) {
            return null;
        }
        if (model != null) {
            return expandMacro(parser, StringsKt.trim((CharSequence) MathParseHelpers.singleText(model)).toString(), name);
        }
        String defined = parser.localCounters != null ? parser.localCounters.get(name) : null;
        return defined != null ? defined : name;
    }
}

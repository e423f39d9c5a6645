package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Stops MathTokenizer.parseUntil at the end of a group: a closing brace, \egroup or \endgroup.
 * Which closer is right is checked by parseBraced.
 */
public final class GroupEndPredicate implements Function1 {
    public final MathTokenizer parser;

    public GroupEndPredicate(MathTokenizer parser) {
        this.parser = parser;
    }

    @Override
    public final Object invoke(Object token) {
        if (token instanceof BraceCloseToken) {
            return true;
        }
        if (token instanceof CommandToken) {
            String name = ((CommandToken) token).name;
            return name.equals("egroup") || name.equals("endgroup");
        }
        return false;
    }
}

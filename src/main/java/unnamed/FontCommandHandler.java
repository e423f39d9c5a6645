package unnamed;

import kotlin.collections.EmptyList;

/**
 * Font commands: kind 0 sets its argument in the variant (\mathbf{x}), kind 1 is an old-style
 * switch (\bf) that takes the rest of its group.
 */
public final class FontCommandHandler implements CommandParser2 {
    public final MathFontVariant variant;
    public final int kind;

    public FontCommandHandler(MathFontVariant variant, int kind) {
        this.variant = variant;
        this.kind = kind;
    }

    @Override
    public final MathNode parse(TokenCursor tokens, MathTokenizer parser, String name) throws Exception {
        if (this.kind == 1) {
            return new Group(EmptyList.INSTANCE, this.variant, null, true);
        }
        MathNode argument = parser.parseArgument();
        return new Group(ListUtils.nodeAsListOrEmpty(argument), this.variant, null);
    }
}

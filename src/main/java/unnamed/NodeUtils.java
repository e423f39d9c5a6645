package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

/**
 * The commands of the physics, braket, siunitx and mhchem packages, and the node shapes they
 * share.
 */
public final class NodeUtils {
    private NodeUtils() {}

    /** A number at the start of a physical quantity, e.g. "-1.5e3" in \pu{-1.5e3 kJ}. */
    public static final Regex matchPattern = new Regex("[+-]?(?:\\d+(?:[.,]\\d*)?|[.,]\\d+)(?:[eE][+-]?\\d+)?");

    /**
     * Adds the package commands to the table. The handlers tell the commands apart by their kind
     * (and \dv from \pdv, \comm from \acomm by the name).
     */
    public static void register(CommandTable table) {
        table.register(new String[] {"pu"}, new MathCommandBuilder(0));
        table.register(new String[] {"vv"}, new MathCommandBuilder(1));
        table.register(new String[] {"dv", "pdv", "odv"}, new MathCommandBuilder(2));
        table.register(new String[] {"norm"}, new MathCommandBuilder(3));
        table.register(new String[] {"bra"}, new MathCommandBuilder(4));
        table.register(new String[] {"ket"}, new MathCommandBuilder(5));
        table.register(new String[] {"braket"}, new MathCommandBuilder(6));
        table.register(new String[] {"Bra"}, new MathCommandBuilder(7));
        table.register(new String[] {"Ket"}, new MathCommandBuilder(8));
        table.register(new String[] {"abs"}, new MathCommandHandler(12));
        table.register(new String[] {"expval", "ev"}, new MathCommandHandler(13));
        table.register(new String[] {"comm", "acomm"}, new MathCommandHandler(14));
        table.register(new String[] {"eval"}, new MathCommandHandler(15));
        table.register(new String[] {"num"}, new MathCommandHandler(16));
        table.register(new String[] {"bond"}, new MathCommandHandler(17));
        table.register(new String[] {"per"}, new MathCommandHandler(18));
        table.register(new String[] {"squared"}, new MathCommandHandler(19));
        table.register(new String[] {"cubed"}, new MathCommandHandler(20));
        table.register(new String[] {"vb"}, new MathCommandHandler(21));
        table.register(new String[] {"unit"}, new MathCommandHandler(22));
        table.register(new String[] {"SI"}, new MathCommandHandler(23));
        table.register(new String[] {"si"}, new MathCommandHandler(24));
        table.register(new String[] {"qty"}, new MathCommandHandler(25));
        table.register(new String[] {"pqty"}, new MathCommandHandler(26));
        table.register(new String[] {"numrange"}, new MathCommandHandler(27));
        table.register(new String[] {"SIrange", "qtyrange"}, new MathCommandHandler(28));
        table.register(new String[] {"ang"}, new MathCommandHandler(29));
    }

    /** A group as it is; any other node in a group of its own. */
    public static MathNode wrapGroup(MathNode node) {
        if (node instanceof GroupNode) {
            return node;
        }
        return new GroupNode(CollectionsKt.listOf(node), null);
    }

    /** The number of a physical quantity, set upright. */
    public static MathNode buildNode(MathNode number) {
        return new Group(CollectionsKt.listOf(number), MathFontVariant.ROMAN, null);
    }

    /** The number of a unit command (\SI, \num...), kept as written. */
    public static MathNode plain(MathNode node) {
        return new GroupNode(ListUtils.nodeAsList(node), null);
    }

    /** The unit of a unit command, set upright. */
    public static Group styled(MathNode node) {
        return new Group(ListUtils.nodeAsList(node), MathFontVariant.ROMAN, null);
    }

    /** Reads one argument and puts it between the two delimiters (an empty argument stays empty). */
    public static MathNode delimited(MathTokenizer parser, String left, String right) throws Exception {
        MathNode argument = parser.parseArgument();
        if (argument == null) {
            argument = new TextNode(null, "");
        }
        return new DelimitedNode(null, left, right, ListUtils.nodeAsList(argument));
    }
}

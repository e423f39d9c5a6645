package unnamed;

/**
 * Reads one built-in command: called with the command name just consumed, it reads the command's
 * arguments from the cursor through the parser and returns the node, or null to let the parser
 * fall back to its generic handling.
 */
public interface CommandParser2 {
    MathNode parse(TokenCursor tokens, MathTokenizer parser, String name) throws Exception;
}

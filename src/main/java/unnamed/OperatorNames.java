package unnamed;

/**
 * How the name of an operator declared with \DeclareMathOperator is set: DEFAULT is upright.
 */
public enum OperatorNames {
    DEFAULT
}

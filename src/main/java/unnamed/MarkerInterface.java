package unnamed;

/**
 * Adds no members; it only extends BaseFunction.
 */
public interface MarkerInterface extends BaseFunction {
}

package unnamed;

import kotlin.jvm.internal.FunctionBase;

/**
 * Adds no members; it only extends BaseFunction.
 */
public interface MarkerInterface extends FunctionBase {
}

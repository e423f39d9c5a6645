/*
 * Declares an interface that adds no members to ia2, so implementing it means implementing ia2.
 */
package unnamed;

public interface ExtendedCallback extends ia2 {}

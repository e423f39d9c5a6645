/*
 * Abstract class that adds no members to its superclass l15.
 */
package unnamed;

public abstract class BaseNode extends l15 {}

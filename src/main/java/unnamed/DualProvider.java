/*
 * Gives access to a primary and a secondary provider through two getters.
 */
package unnamed;

public interface DualProvider {
    public abstract PrimaryProvider getPrimary();
    public abstract SecondaryProvider getSecondary();
}

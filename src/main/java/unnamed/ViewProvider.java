/*
 * Supplies a ViewHandle on demand through its single getView method.
 */
package unnamed;

public interface ViewProvider {
    ViewHandle getView();
}

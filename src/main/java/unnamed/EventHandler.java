/*
 * A HandlerNode that also receives each HandlerEvent through handle.
 */
package unnamed;

public interface EventHandler extends HandlerNode {
    void handle(HandlerEvent event);
}

/*
 * Immutable pairing of a StateEntry with the ChatEventEmitter held as config.
 */
package unnamed;

public final class StatePair {
    public final StateEntry state;
    public final ChatEventEmitter config;

    public StatePair(StateEntry state, ChatEventEmitter config) {
        this.state = state;
        this.config = config;
    }
}

/*
 * Exposes an observable property as a float. getFloatValue converts the property's current Number,
 * and equality and hashing follow the wrapped property, so adapters over the same property compare
 * equal.
 */
package unnamed;

public final class FloatStateAdapter implements FloatStateValue, StateSource {
    public final ObservableStateProperty stateFlow;

    public FloatStateAdapter(ObservableStateProperty observableStateProperty) {
        this.stateFlow = observableStateProperty;
    }

    @Override
    public final float getFloatValue() {
        return ((Number) this.stateFlow.get()).floatValue();
    }

    @Override
    public final CallableRef getState() {
        return this.stateFlow;
    }

    @Override
    public final boolean equals(Object obj) {
        // Any object that is both FloatStateValue and StateSource can be equal, compared by its
        // state.
        if ((obj instanceof FloatStateValue) && (obj instanceof StateSource)) {
            return this.stateFlow.equals(((StateSource) obj).getState());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.stateFlow.hashCode();
    }
}

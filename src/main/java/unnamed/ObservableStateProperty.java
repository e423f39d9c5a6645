package unnamed;

/**
 * mode 2 returns the receiver's simple class name; every other mode reads it as a StateHolder
 */
public final class ObservableStateProperty extends dt4 implements ValueProvider {
    public final int mode;

    public ObservableStateProperty(int i, int i2, Class cls, Object obj, String str, String str2) {
        // the last constructor argument is the mode, not the value passed to the parent
        super(obj, cls, str, str2, i);
        this.mode = i2;
    }

    @Override
    public final Object invoke() {
        return get();
    }

    @Override
    public final Object get() {
        int i = this.mode;
        Object obj = this.n;
        switch (i) {
            case 0:
                return ((StateHolder) obj).getValue();
            case 1:
                return ((StateHolder) obj).getValue();
            case 2:
                return obj.getClass().getSimpleName();
            case 3:
                return ((StateHolder) obj).getValue();
            default:
                return ((StateHolder) obj).getValue();
        }
    }

    @Override
    public final xv2 d() {
        az4.a.getClass();
        return this;
    }
}

/*
 * Callback that runs TaskRunner.runPair for kinds 0 and 1 and TaskRunner.settlePair for every
 * other kind, always returning UnitValue.
 */
package unnamed;

public final class DispatchTask2 implements Callback {
    public final int kind;
    public final Step first;
    public final Step second;
    public final TaskRunner runner;

    /**
     * Takes the two steps and then the runner. The other constructor takes the runner between the
     * two steps and fills the same fields.
     */
    public DispatchTask2(Step step, Step step2, TaskRunner taskRunner, int i) {
        this.kind = i;
        this.first = step;
        this.second = step2;
        this.runner = taskRunner;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                TaskRunner.runPair(this.first, this.second, this.runner);
                return UnitValue.INSTANCE;
            case 1:
                TaskRunner.runPair(this.first, this.second, this.runner);
                return UnitValue.INSTANCE;
            case 2:
                TaskRunner.settlePair(this.first, this.second, this.runner);
                return UnitValue.INSTANCE;
            // Any kind above 2 or below 0 also ends up here, calling settlePair.
            default:
                TaskRunner.settlePair(this.first, this.second, this.runner);
                return UnitValue.INSTANCE;
        }
    }

    public DispatchTask2(Step step, TaskRunner taskRunner, Step step2, int i) {
        this.kind = i;
        this.first = step;
        this.runner = taskRunner;
        this.second = step2;
    }
}

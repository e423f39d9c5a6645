/*
 * Replays one of three prompt composables with a captured label and two click actions, choosing
 * the target by kind each time it is invoked.
 */
package unnamed;

/**
 * Two-argument composable lambda; {@link #kind} selects which content function is called
 * and with which flags.
 */
public final class ComposableLambdaWrapper implements SuspendFunction2 {

    public final int kind;
    public final String label;
    public final ClickAction first;
    public final ClickAction second;

    public ComposableLambdaWrapper(String label, ClickAction third, ClickAction fourth, int ignored, int kind) {
        this.kind = kind;
        this.label = label;
        // The constructor's third and fourth parameters become first and second, and are passed on
        // in that order.
        this.first = third;
        this.second = fourth;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        int mask = this.kind;
        String localLabel = this.label;
        ClickAction localFirst = this.first;
        ClickAction localSecond = this.second;
        // The following cast only requires flags to be an Integer; its value is discarded and
        // fixed flags are used instead.
        Composer comp = (Composer) composer;
        ((Integer) flags).getClass();

        // Kind 0 calls dualActionPrompt with flags 433, kind 1 actionPrompt with 385, and any
        // other value actionChoice with 1, each after updateFlags.
        switch (mask) {
            case 0: {
                CoroutineScopeFactory.dualActionPrompt(localLabel, localFirst, localSecond, comp,
                        EmptyValue.updateFlags(433));
                return Unit.INSTANCE;
            }
            case 1: {
                LabeledActionsKt.actionPrompt(localLabel, localFirst, localSecond, comp,
                        EmptyValue.updateFlags(385));
                return Unit.INSTANCE;
            }
            default: {
                MediaTypeParser.actionChoice(localLabel, localFirst, localSecond, comp,
                        EmptyValue.updateFlags(1));
                return Unit.INSTANCE;
            }
        }
    }
}

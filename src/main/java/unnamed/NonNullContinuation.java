package unnamed;

public final class NonNullContinuation extends BaseContinuation {

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineUtilsKt.throwOnFailure(result);
        return result;
    }

    public NonNullContinuation(Continuation completion) {
        super(completion);
    }
}

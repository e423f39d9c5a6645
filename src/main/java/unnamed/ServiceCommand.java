/*
 * Runs one gateway service call as a hand-built suspend state machine. invoke makes a fresh copy
 * through create and starts it with Unit. On label 0 it fetches ApiClient's service and calls the
 * method that kind selects. A suspended call later resumes the same object on label 1, which
 * returns the resumed result.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * One gateway service command, a suspend call on the REST API: kind 0 restarts the gateway, 1 starts
 * it and 2 stops it (ServiceAction names them). Its result is the call's Response.
 */
public final class ServiceCommand extends SuspendLambda implements Function1<Continuation<Object>, Object> {
    public final int kind;
    private int label;

    public ServiceCommand(int arity, Continuation<Object> completion, int kind) {
        super(arity, completion);
        this.kind = kind;
    }

    @Override
    public final Continuation create(Continuation completion) {
        // The copy keeps kind and starts at label 0, so each invocation runs its own state
        // machine.
        return new ServiceCommand(1, completion, this.kind);
    }

    @Override
    public final Object invoke(Continuation<Object> completion) {
        return ((ServiceCommand) create(completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // The label is set before the call, so a resume after suspension takes case 1 and
                // does not call again.
                this.label = 1;
                ApiService2 api = ApiClient.INSTANCE.service();
                Object response;
                // Any kind other than 0 or 1 stops the gateway; kind 5, for example, stops it.
                switch (this.kind) {
                    case 0:
                        response = api.restartGateway(this);
                        break;
                    case 1:
                        response = api.startGateway(this);
                        break;
                    default:
                        response = api.stopGateway(this);
                        break;
                }
                if (response == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return response;
                }
                return response;
            case 1:
                ResultKt.throwOnFailure(result);
                // throwOnFailure rethrows a failed call's exception; otherwise the resumed value
                // is the call's Response.
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}

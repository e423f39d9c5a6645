/*
 * One coroutine body whose behavior is chosen by kind. Kind 0 sends a request over a chat view
 * model's socket on the IO dispatcher. Kind 1 deletes old files from the pasted_images folder in
 * the application's cache directory. Kind 2 trims a holder's cache store. Each kind uses nowMs as
 * its reference time. invoke builds a fresh instance through create and runs its body at once, and
 * the body never suspends, so the result is always Unit.
 */
package unnamed;

import com.m57.hermescontrol.HermesControlApp;
import com.m57.hermescontrol.data.ws.SocketManager;

import java.io.File;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class CacheCleanup extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the behavior in all three methods. Only 0 and 1 are named cases; every other value,
     * including the 2 set by the two-argument constructor, takes the store-trim path.
     */
    public final int kind;
    public final long nowMs;
    /**
     * Not final because create for kind 2 fills it from its argument after construction; kinds 0
     * and 1 carry it over from this instance.
     */
    public Object target;

    public CacheCleanup(Object target, long nowMs, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.target = target;
        this.nowMs = nowMs;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                // The scope argument is only cast; kinds 0 and 1 take their target from this
                // instance instead.
                CoroutineScope scope = (CoroutineScope) value;
                ((CacheCleanup) create(scope, (Continuation) completion)).invokeSuspend(unit);
                return unit;
            case 1:
                CoroutineScope scope2 = (CoroutineScope) value;
                ((CacheCleanup) create(scope2, (Continuation) completion)).invokeSuspend(unit);
                return unit;
            default:
                CacheHolder holder = (CacheHolder) value;
                ((CacheCleanup) create(holder, (Continuation) completion)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.kind) {
            case 0:
                ChatViewModel chatViewModel = (ChatViewModel) this.target;
                long l = this.nowMs;
                return new CacheCleanup(chatViewModel, l, continuation, 0);
            case 1:
                HermesControlApp hermesControlApp = (HermesControlApp) this.target;
                long l2 = this.nowMs;
                return new CacheCleanup(hermesControlApp, l2, continuation, 1);
            default:
                // Here the target comes from the value passed in, which is the holder that invoke
                // casts, not from this instance.
                CacheCleanup cleanup = new CacheCleanup(this.nowMs, continuation);
                cleanup.target = value;
                return cleanup;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.kind;
        int i2 = 0;
        Object result = null;
        Unit unit = Unit.INSTANCE;
        long now = this.nowMs;
        switch (i) {
            case 0:
                ResultKt.throwOnFailure(obj);
                ChatViewModel chatViewModel = (ChatViewModel) this.target;
                SocketManager remoteCalls = chatViewModel.socket;
                CoroutineDispatcher dispatcher = Dispatchers.getIO();
                RequestParams requestParams = new RequestParams(null, null, null);
                ChatViewModelAction action = new ChatViewModelAction(chatViewModel, now, 0);
                // Dereferences the socket, so a null one fails here with NullPointerException
                // before any request is made.
                remoteCalls.getClass();
                remoteCalls.callRpc(dispatcher, requestParams, action);
                break;
            case 1:
                ResultKt.throwOnFailure(obj);
                File cacheDir = ((HermesControlApp) this.target).getCacheDir();
                cacheDir.getClass();
                File dir = new File(cacheDir, "pasted_images");
                try {
                    // listFiles returns null when the folder is missing or is not a directory. The
                    // try turns a thrown error into a Failure. Either case leaves files2 null, so
                    // nothing is deleted.
                    Object files = dir.listFiles();
                    result = files;
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                File[] files2 = (File[]) (true ^ (result instanceof Failure) ? result : null);
                if (files2 != null) {
                    // Pasted images older than seven days are removed.
                    long j = now - 604800000;
                    int length = files2.length;
                    while (i2 < length) {
                        File file = files2[i2];
                        // Each file is checked in its own try, so a failure skips only that file.
                        // Directories are left alone, and a false result from delete is ignored.
                        try {
                            if (file.isFile() && file.lastModified() < j) {
                                file.delete();
                            }
                        } catch (Throwable ignored) {
                        }
                        i2++;
                    }
                    break;
                }
                break;
            default:
                ResultKt.throwOnFailure(obj);
                CacheStore store = ((CacheHolder) this.target).store;
                // Trims to the store's own limit, using the shared reference time.
                store.trim(store.limit, now, 1);
                break;
        }
        return unit;
    }

    public CacheCleanup(long now, Continuation continuation) {
        super(2, continuation);
        this.kind = 2;
        this.nowMs = now;
    }
}

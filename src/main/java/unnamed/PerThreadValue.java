/*
 * Gives each thread its own lazily created value, chosen by caseIndex: a frame-clock dispatcher
 * bound to the thread's Looper and Choreographer, a strict HTTP-style date formatter in GMT, or a
 * Random. ThreadLocal calls initialValue on a thread's first get.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public final class PerThreadValue extends ThreadLocal {
    public final int caseIndex;

    public PerThreadValue(int caseIndex) {
        super();
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object initialValue() {
        switch (this.caseIndex) {
            case 0: {
                Object mainInstance = FrameClockDispatcher.mainInstance;
                Choreographer choreographer = Choreographer.getInstance();
                Looper looper = Looper.myLooper();
                // A thread without a Looper cannot host the dispatcher; raise is called, and null
                // is returned if raise returns.
                if (looper != null) {
                    Handler handler = HandlerFactory.createAsync(looper);
                    FrameClockDispatcher dispatcher = new FrameClockDispatcher(choreographer, handler);
                    return LayoutPolicy.combine(dispatcher, dispatcher.frameClock);
                }
                IllegalStateLogger.raise("no Looper on this thread");
                return null;
            }
            case 1: {
                // SimpleDateFormat is not thread-safe, so each thread gets its own instance.
                // Non-lenient parsing rejects out-of-range fields such as day 32.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setLenient(false);
                format.setTimeZone(HttpDates.GMT);
                return format;
            }
            default: {
                return new Random();
            }
        }
    }
}

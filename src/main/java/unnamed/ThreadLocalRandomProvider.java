/*
 * Backs Kotlin's Random with the current thread's ThreadLocalRandom, fetched anew on each getImpl
 * call.
 */
package unnamed;

import kotlin.random.AbstractPlatformRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
   @Override
   public final Random getImpl() {
      return ThreadLocalRandom.current();
   }
}

package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomProvider {
   @Override
   public final Random getRandom() {
      // Returns the calling thread's generator, so it should not be shared across threads.
      return ThreadLocalRandom.current();
   }
}

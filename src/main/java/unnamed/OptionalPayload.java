/*
 * Interface whose three default methods do nothing or return null, so implementers override only
 * the parts they supply.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;

public interface OptionalPayload {
   public default void attachListener(MediaMetadata.Builder listener) {}

   public default Format getExtra() {
      return null;
   }

   public default byte[] getPayloadBytes() {
      return null;
   }
}

package unnamed;

/**
 * Every member has a no-op default, so callers must handle null results.
 */
public interface OptionalPayload {
   public default void attachListener(UploadProgressListener listener) {}

   public default PayloadExtra getExtra() {
      return null;
   }

   public default byte[] getPayloadBytes() {
      return null;
   }
}

/*
 * Serializes the ki6 wrapper by writing its m field through encoder.l(descriptor).x and reading it
 * back with decoder.p(descriptor).n(), both under the descriptor named kotlin.UInt.
 */
package unnamed;

public final class UIntSerializer implements gw2 {
   public static final np2 descriptor;
   public static final UIntSerializer INSTANCE = new UIntSerializer();

   @Override
   public uc5 getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(ou1 encoder, Object value) {
      encoder.l(descriptor).x(((ki6)value).m);
   }

   static {
      descriptor = wb0.e(vr2.a, "kotlin.UInt");
   }

   @Override
   public Object deserialize(ff1 decoder) {
      return new ki6(decoder.p(descriptor).n());
   }
}

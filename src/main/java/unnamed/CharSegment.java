/*
 * Mutable range from start to end over a char array, with a mode and a fixed kind. length gives
 * end minus start and toString gives "" whatever the kind.
 */
package unnamed;

public final class CharSegment {
   public int mode;
   public char[] data;
   public int start;
   public int end;
   public final int kind;

   public CharSegment(int kind) {
      this.kind = kind;
   }

   public final int length() {
      switch (this.kind) {
         case 0:
            return this.end - this.start;

         default:
            return this.end - this.start;
      }
   }

   @Override
   public final String toString() {
      switch (this.kind) {
         case 0:
            return "";

         default:
            return "";
      }
   }
}

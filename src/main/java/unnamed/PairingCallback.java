/*
 * A Function2 that calls one of two pairing composables again with the arguments it captured.
 * invoke casts its first argument to the Composer and ignores the second. Kind 0 calls
 * pairingItemRow and any other kind calls pairingItemEntry; both paths return Unit.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import com.m57.hermescontrol.data.model.PairingItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PairingCallback implements Function2 {
   public final int kind;
   public final PairingItem pairingItem;
   public final boolean flag;
   public final Function0 wrapper;
   public final int tag;

   public PairingCallback(PairingItem pairingItem, boolean flag, Function0 wrapper, int tag, int kind) {
      this.kind = kind;
      this.pairingItem = pairingItem;
      this.flag = flag;
      this.wrapper = wrapper;
      this.tag = tag;
   }

   @Override
   public final Object invoke(Object arg1, Object arg2) {
      int kind = this.kind;
      Unit unit = Unit.INSTANCE;
      int tag = this.tag;
      Function0 wrapper = this.wrapper;
      boolean flag = this.flag;
      PairingItem pairingItem = this.pairingItem;
      // Throws ClassCastException if the first argument is not a Composer.
      Composer composer = (Composer)arg1;
      switch (kind) {
         case 0:
            // The captured tag has its lowest bit set and goes through updateChangedFlags before
            // being passed on as the changed flags, so the same composable runs again with the
            // same captured arguments.
            PairingItemsKt.pairingItemRow(pairingItem, flag, wrapper, composer, RecomposeScopeImplKt.updateChangedFlags(tag | 1));
            return unit;

         default:
            PairingItemsKt.pairingItemEntry(pairingItem, flag, wrapper, composer, RecomposeScopeImplKt.updateChangedFlags(tag | 1));
            return unit;
      }
   }
}

package unnamed;

import com.m57.hermescontrol.data.model.PairingItem;

/**
 * Restart callback for a pairing item. Kind 0 redraws the row form and any other kind the entry
 * form, with the captured arguments.
 */
public final class PairingCallback implements SuspendFunction2 {
   public final int kind;
   public final PairingItem pairingItem;
   public final boolean flag;
   public final Callback wrapper;
   public final int tag;

   public PairingCallback(PairingItem pairingItem, boolean flag, Callback wrapper, int tag, int kind) {
      this.kind = kind;
      this.pairingItem = pairingItem;
      this.flag = flag;
      this.wrapper = wrapper;
      this.tag = tag;
   }

   @Override
   public final Object invoke(Object arg1, Object arg2) {
      int kind = this.kind;
      UnitValue unit = UnitValue.INSTANCE;
      int tag = this.tag;
      Callback wrapper = this.wrapper;
      boolean flag = this.flag;
      PairingItem pairingItem = this.pairingItem;
      UiComposer composer = (UiComposer)arg1;
      switch (kind) {
         case 0:
            // The low bit is set on the saved tag before it is passed back for the restarted call.
            StringResolver.pairingItemRow(pairingItem, flag, wrapper, composer, RecomposeFlags.updateChangedFlags(tag | 1));
            return unit;

         default:
            StringResolver.pairingItemEntry(pairingItem, flag, wrapper, composer, RecomposeFlags.updateChangedFlags(tag | 1));
            return unit;
      }
   }
}

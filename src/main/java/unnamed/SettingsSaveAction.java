package unnamed;

import com.m57.hermescontrol.data.model.MoaConfigResponse;

/**
 * Action that passes the held state value to a callback. The mode selects
 * whether the value is checked for blank, trimmed, or the state is reset afterwards.
 */
public final class SettingsSaveAction implements w92 {
   public final int mode;
   public final y92 callback;
   public final cy3 state;

   public SettingsSaveAction(int mode, y92 callback, cy3 state) {
      this.mode = mode;
      this.callback = callback;
      this.state = state;
   }

   @Override
   public final Object a() {
      // The state value is cast differently per mode, so each mode must be paired with a state of
      // the matching type or the cast throws.
      switch (this.mode) {
         case 0: {
            // The callback runs only when dv5.A0 returns false for the value; otherwise nothing is
            // sent. Modes 0, 1, 13 and the default behave the same.
            if (!dv5.A0((String) this.state.getValue())) {
               this.callback.b((String) this.state.getValue());
            }
            return nj6.a;
         }
         case 1: {
            if (!dv5.A0((String) this.state.getValue())) {
               this.callback.b((String) this.state.getValue());
            }
            return nj6.a;
         }
         case 2: {
            // Here the state holds a Boolean, not a String. The callback always gets null, and the
            // flag is cleared after it returns.
            this.callback.b(null);
            this.state.setValue(Boolean.FALSE);
            return nj6.a;
         }
         case 3: {
            this.callback.b(dv5.a1((String) this.state.getValue()).toString());
            return nj6.a;
         }
         case 4: {
            // A blank value is passed on as null.
            String _trimmed = dv5.a1((String) this.state.getValue()).toString();
            this.callback.b(!dv5.A0(_trimmed) ? (Object)_trimmed : null);
            return nj6.a;
         }
         case 5: {
            if (!dv5.A0((String) this.state.getValue())) {
               this.callback.b(dv5.a1((String) this.state.getValue()).toString());
               // The state is cleared only after the callback has run, and only when a value was
               // sent. If the callback throws, the text stays.
               this.state.setValue("");
            }
            return nj6.a;
         }
         case 6: {
            if (!dv5.A0((String) this.state.getValue())) {
               this.callback.b(dv5.a1((String) this.state.getValue()).toString());
               this.state.setValue("");
            }
            return nj6.a;
         }
         case 7: {
            // Unlike modes 5 and 6, this mode forwards and clears even a value that dv5.A0 would
            // reject.
            this.callback.b((String) this.state.getValue());
            this.state.setValue("");
            return nj6.a;
         }
         case 8: {
            this.callback.b(null);
            this.state.setValue(Boolean.FALSE);
            return nj6.a;
         }
         case 9: {
            this.callback.b((MoaConfigResponse) this.state.getValue());
            return nj6.a;
         }
         case 10: {
            this.callback.b((String) this.state.getValue());
            return nj6.a;
         }
         case 11: {
            // The flag is reset before the fixed "always" is sent, so it is already false if the
            // callback throws.
            this.state.setValue(Boolean.FALSE);
            this.callback.b("always");
            return nj6.a;
         }
         case 12: {
            if (!dv5.A0((String) this.state.getValue())) {
               this.callback.b(dv5.a1((String) this.state.getValue()).toString());
            }
            return nj6.a;
         }
         case 13: {
            if (!dv5.A0((String) this.state.getValue())) {
               this.callback.b((String) this.state.getValue());
            }
            return nj6.a;
         }
         default: {
            if (!dv5.A0((String) this.state.getValue())) {
               this.callback.b((String) this.state.getValue());
            }
            return nj6.a;
         }
      }
   }
}

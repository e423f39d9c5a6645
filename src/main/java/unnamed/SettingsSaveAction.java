/*
 * Runs one callback step chosen by mode each time it is invoked, reading state afresh on every
 * call. Most modes forward the held string, some only when it is not blank, some trimmed, and some
 * then clear the state to an empty string. Other modes pass null or a fixed string and set the
 * state to false, and mode 9 passes a MoaConfigResponse. The type the state must hold therefore
 * depends on the mode: String, Boolean or MoaConfigResponse.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import com.m57.hermescontrol.data.model.MoaConfigResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Action that passes the held state value to a callback. The mode selects
 * whether the value is checked for blank, trimmed, or the state is reset afterwards.
 */
public final class SettingsSaveAction implements Function0 {
   /**
    * Values 0 to 13 pick a branch; any other value behaves like modes 0, 1 and 13.
    */
   public final int mode;
   public final Function1 callback;
   public final MutableState state;

   public SettingsSaveAction(int mode, Function1 callback, MutableState state) {
      this.mode = mode;
      this.callback = callback;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      switch (this.mode) {
         case 0: {
            // The blank check runs on the untrimmed value, so "  " is skipped while " a " is
            // passed with its spaces.
            if (!StringsKt.isBlank((String) this.state.getValue())) {
               this.callback.invoke((String) this.state.getValue());
            }
            return Unit.INSTANCE;
         }
         case 1: {
            if (!StringsKt.isBlank((String) this.state.getValue())) {
               this.callback.invoke((String) this.state.getValue());
            }
            return Unit.INSTANCE;
         }
         case 2: {
            // The callback runs before the state is set to false; mode 11 uses the opposite order.
            this.callback.invoke(null);
            this.state.setValue(Boolean.FALSE);
            return Unit.INSTANCE;
         }
         case 3: {
            // There is no blank check here, so "   " reaches the callback as an empty string.
            this.callback.invoke(StringsKt.trim((String) this.state.getValue()).toString());
            return Unit.INSTANCE;
         }
         case 4: {
            // A blank value is passed on as null.
            String _trimmed = StringsKt.trim((String) this.state.getValue()).toString();
            this.callback.invoke(!StringsKt.isBlank(_trimmed) ? (Object)_trimmed : null);
            return Unit.INSTANCE;
         }
         case 5: {
            if (!StringsKt.isBlank((String) this.state.getValue())) {
               this.callback.invoke(StringsKt.trim((String) this.state.getValue()).toString());
               // Clearing happens only after the callback returns and only when a value was sent:
               // "  hi " sends "hi" and then leaves "".
               this.state.setValue("");
            }
            return Unit.INSTANCE;
         }
         case 6: {
            if (!StringsKt.isBlank((String) this.state.getValue())) {
               this.callback.invoke(StringsKt.trim((String) this.state.getValue()).toString());
               this.state.setValue("");
            }
            return Unit.INSTANCE;
         }
         case 7: {
            // The value is sent even when blank, and the state is cleared either way.
            this.callback.invoke((String) this.state.getValue());
            this.state.setValue("");
            return Unit.INSTANCE;
         }
         case 8: {
            this.callback.invoke(null);
            this.state.setValue(Boolean.FALSE);
            return Unit.INSTANCE;
         }
         case 9: {
            // Here the state holds a MoaConfigResponse, not a String; any other type fails at this
            // cast.
            this.callback.invoke((MoaConfigResponse) this.state.getValue());
            return Unit.INSTANCE;
         }
         case 10: {
            this.callback.invoke((String) this.state.getValue());
            return Unit.INSTANCE;
         }
         case 11: {
            this.state.setValue(Boolean.FALSE);
            // The state becomes false before the callback receives the fixed "always" string.
            this.callback.invoke("always");
            return Unit.INSTANCE;
         }
         case 12: {
            if (!StringsKt.isBlank((String) this.state.getValue())) {
               this.callback.invoke(StringsKt.trim((String) this.state.getValue()).toString());
            }
            return Unit.INSTANCE;
         }
         case 13: {
            if (!StringsKt.isBlank((String) this.state.getValue())) {
               this.callback.invoke((String) this.state.getValue());
            }
            return Unit.INSTANCE;
         }
         default: {
            if (!StringsKt.isBlank((String) this.state.getValue())) {
               this.callback.invoke((String) this.state.getValue());
            }
            return Unit.INSTANCE;
         }
      }
   }
}

/*
 * Supplies one of thirty values, chosen by an index fixed at construction, so each instance acts
 * as its own zero-argument callback. Depending on the index it returns a serializer, a mutable
 * state, an adapter or a shared value. Other indexes perform an action, such as disabling debug
 * flags, navigating to a screen or clearing pending remote calls, and then return Unit.
 */
package unnamed;

import com.m57.hermescontrol.BotsScreen;
import com.m57.hermescontrol.ChannelsScreen;
import com.m57.hermescontrol.ChatScreen;
import com.m57.hermescontrol.LogsScreen;
import com.m57.hermescontrol.ProvidersScreen;
import com.m57.hermescontrol.data.model.BulkDeleteRequest;
import com.m57.hermescontrol.data.model.BulkTasksBody;
import com.m57.hermescontrol.data.model.BulkTasksResponse;
import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.data.model.CheckpointsResponse;

public final class IndexedValueSupplier implements ClickAction {
    public final int index;

    public IndexedValueSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        Unit unit = Unit.INSTANCE;
        // Cases 8, 20, 21 and 22 run for their side effect and return Unit. Cases 27, 28 and the
        // default construct new adapters on every call, so two invocations never share them.
        switch (i) {
            case 0: return BotsScreen.createSerializer();
            case 1: return SharedFactories.initial.invoke();
            case 2: return BulkDeleteRequest.createSerializer();
            case 3: return BulkTasksBody.createItemsSerializer();
            case 4: return BulkTasksBody.createSerializer();
            case 5: return BulkTasksResponse.createSerializer();
            case 6: return BusySendMode.createSerializer();
            case 7: return ChannelsScreen.createSerializer();
            case 8: DebugFlags.setEnabled(false); return unit;
            case 9: return (String) LazyStrings.INSTANCE.text.getValue();
            case 10: return Utils.mutableState("");
            case 11: return Utils.mutableState("");
            case 12: { AppHolder holder = AppHolder.INSTANCE; return AppHolder.current(); }
            case 13: return ChatScreen.createSerializer();
            case 14: return Utils.mutableState(null);
            case 15: return Utils.mutableState(null);
            case 16: return Utils.mutableState(null);
            case 17: return Utils.mutableState(false);
            case 18: return Utils.mutableState(false);
            case 19: return Utils.mutableState(null);
            case 20: { NavState state = Navigator.STATE; Navigator.navigate(ProvidersScreen.INSTANCE); return unit; }
            case 21: RemoteCalls.pending.set(null); return unit;
            case 22: { NavState state = Navigator.STATE; Navigator.navigate(LogsScreen.INSTANCE); return unit; }
            case 23: return true;
            case 24: return CheckpointsResponse.createSerializer();
            case 25: return LocalColors.create(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -1, 65535);
            case 26: { ColorSet colors = LocalColors.DEFAULT; return true; }
            case 27: return new Adapter(new Adapter(TextAdapter.INSTANCE, 0), 0);
            case 28: return new PairAdapter(TextAdapter.INSTANCE, new Adapter(TextAdapter.INSTANCE, 0));
            // Any index above 28, and any negative one, lands here and yields a pair of two text
            // adapters.
            default: return new PairAdapter(TextAdapter.INSTANCE, TextAdapter.INSTANCE);
        }
    }
}

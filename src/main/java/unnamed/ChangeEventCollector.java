/*
 * Reacts to each change event from a flow by asking the session list view model to reconnect,
 * passing the generation read just before the call. The event's contents are not used; only its
 * arrival matters.
 */
package unnamed;

import com.m57.hermescontrol.data.ws.WsEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChangeEventCollector implements FlowCollector {
    public final SessionListViewModel viewModel;

    public ChangeEventCollector(SessionListViewModel sessionListViewModel) {
        this.viewModel = sessionListViewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // The cast throws ClassCastException if the flow emits anything other than a ChangeEvent.
        WsEvent.ChangeEvent changeEvent = (WsEvent.ChangeEvent) value;
        SessionListViewModel sessionListViewModel = this.viewModel;
        long generation = sessionListViewModel.getGeneration();
        sessionListViewModel.tryReconnect(generation);
        return Unit.INSTANCE;
    }
}

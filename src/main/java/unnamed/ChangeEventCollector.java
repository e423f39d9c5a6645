package unnamed;

import com.m57.hermescontrol.data.ws.WsEvent;

public final class ChangeEventCollector implements ValueCollector {
    public final SessionListViewModel viewModel;

    public ChangeEventCollector(SessionListViewModel sessionListViewModel) {
        this.viewModel = sessionListViewModel;
    }

    @Override
    public final Object emit(Object value, ContinuationHandle continuation) {
        // The event's contents are not read. Any change event triggers a reconnect attempt with
        // the current generation.
        WsEvent.ChangeEvent changeEvent = (WsEvent.ChangeEvent) value;
        SessionListViewModel sessionListViewModel = this.viewModel;
        int generation = sessionListViewModel.generation;
        sessionListViewModel.tryReconnect(generation);
        return UnitValue.INSTANCE;
    }
}

/*
 * Packs many parameterless actions into one function-reference class. The int mode chosen at
 * construction picks both the reference metadata passed to FunctionReference and the branch that
 * run executes on the receiver. Most branches update a MutableStateFlow through a compareAndSet
 * retry loop over a copy of the current state. Several launch coroutines in the receiver's scope,
 * and the rest call a receiver method directly. The receiver must be of the type that the mode's
 * branch casts to, or run throws ClassCastException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ViewActionReference extends FunctionReference implements Callback {
    /**
     * Fixed at construction; it selects the branch in run and, in the first constructor, also the
     * owner and name metadata.
     */
    public final int mode;

    /**
     * Builds zero-arity metadata from mode. The signature is the name plus "()V", so mode 4 yields
     * "loadMoreTimeline()V" with SessionMessagesViewModel as owner.
     */
    public ViewActionReference(Object obj, int mode) {
        super(0, obj, ownerOf(mode), nameOf(mode), nameOf(mode) + "()V", 0, 0);
        this.mode = mode;
    }

    // Class that declares the referenced method for the given mode.
    private static Class ownerOf(int mode) {
        switch (mode) {
            case 2:
            case 3:
                return PanelController.class;
            default:
                return SessionMessagesViewModel.class;
        }
    }

    /**
     * Only modes 2 to 6 have their own name. Every other mode, including 0, 1 and 7 upward, shares
     * the default name whatever its branch in run does.
     */
    private static String nameOf(int mode) {
        switch (mode) {
            case 2:
                return "hide";
            case 3:
                return "clearError";
            case 4:
                return "loadMoreTimeline";
            case 5:
                return "retryTimeline";
            case 6:
                return "closeUpdateConfirm";
            default:
                return "continueConnectionOperation";
        }
    }

    @Override
    public final Object run() {
        switch (this.mode) {
            // Modes 0 and 1 behave the same: each launches a BusyStateUpdate coroutine in the view
            // model's scope.
            case 0:
                SessionMessagesViewModel sessionMessagesViewModel = (SessionMessagesViewModel) this.receiver;
                sessionMessagesViewModel.getClass();
                Coroutines.launch(Coroutines.scopeOf(sessionMessagesViewModel), null, new BusyStateUpdate(sessionMessagesViewModel, null, 6), 3);
                return Unit.INSTANCE;
            case 1:
                SessionMessagesViewModel sessionMessagesViewModel2 = (SessionMessagesViewModel) this.receiver;
                sessionMessagesViewModel2.getClass();
                Coroutines.launch(Coroutines.scopeOf(sessionMessagesViewModel2), null, new BusyStateUpdate(sessionMessagesViewModel2, null, 6), 3);
                return Unit.INSTANCE;
            case 2:
                ((PanelController) this.receiver).hide();
                return Unit.INSTANCE;
            case 3:
                // The loop reads the value, builds a copy, and tries compareAndSet. If another
                // writer changes the flow between the read and the set, the loop retries on the
                // new value, so that other update is not lost. The other state-changing branches
                // use the same pattern.
                MutableStateFlow panelState = (MutableStateFlow) ((PanelController) this.receiver).store.state;
                Object panelValue;
                while (!panelState.compareAndSet(panelValue = panelState.getValue(),
                        PanelState.copy((PanelState) panelValue, false, null, null, null, null, null, false, null, 0L, 479))) {
                }
                return Unit.INSTANCE;
            case 4:
                SessionMessagesViewModel sessionMessagesViewModel3 = (SessionMessagesViewModel) this.receiver;
                CommandCatalogState value = (CommandCatalogState) sessionMessagesViewModel3.catalogState.getValue();
                // Loads more only when paging is enabled, not loading, has more items and holds a
                // cursor, so triggers that arrive while a load is running do nothing.
                if (value.enabled && !value.loading && value.hasMore && value.cursor != null) {
                    sessionMessagesViewModel3.loadTimeline(false);
                }
                return Unit.INSTANCE;
            case 5:
                SessionMessagesViewModel sessionMessagesViewModel4 = (SessionMessagesViewModel) this.receiver;
                MutableStateFlow mutableStateFlow = sessionMessagesViewModel4.catalogState;
                // Retry does nothing while disabled; otherwise it rewrites the catalog state first
                // and only then calls loadTimeline(true).
                if (((CommandCatalogState) mutableStateFlow.getValue()).enabled) {
                    Object catalogValue;
                    while (!mutableStateFlow.compareAndSet(catalogValue = mutableStateFlow.getValue(),
                            CommandCatalogState.copy((CommandCatalogState) catalogValue, false, null, false, false, null, null, null, null, null, null, false,
                            false, 3967))) {
                    }
                    sessionMessagesViewModel4.loadTimeline(true);
                }
                return Unit.INSTANCE;
            case 6:
                ((SessionMessagesViewModel) this.receiver).closeUpdateConfirm();
                return Unit.INSTANCE;
            case 7:
                ((RemoteCalls) this.receiver).getClass();
                // Modes 7 and 8 act on the static socket manager, and the receiver is only
                // null-checked. Mode 7 sets the suspended flag; mode 8 clears it and then calls
                // resume.
                RemoteCalls.socketManager.suspended.set(true);
                return Unit.INSTANCE;
            case 8:
                ((RemoteCalls) this.receiver).getClass();
                com.m57.hermescontrol.data.ws.SocketManager socketManager = RemoteCalls.socketManager;
                socketManager.suspended.set(false);
                socketManager.resume();
                return Unit.INSTANCE;
            case 9:
                ((ContextWindow) this.receiver).getClass();
                // Modes 9 to 11 return milliseconds from the monotonic nanoTime clock, so
                // 5,000,000,000 ns gives 5000. The value is only meaningful as a difference, not
                // as wall-clock time.
                return Long.valueOf(System.nanoTime() / 1000000);
            case 10:
                ((ContextWindow) this.receiver).getClass();
                return Long.valueOf(System.nanoTime() / 1000000);
            case 11:
                ((ContextWindow) this.receiver).getClass();
                return Long.valueOf(System.nanoTime() / 1000000);
            case 12:
                MutableStateFlow connectionState = ((ConnectionViewModel) this.receiver).state;
                Object connectionValue;
                while (!connectionState.compareAndSet(connectionValue = connectionState.getValue(),
                        ConnectionState.copy((ConnectionState) connectionValue, false, false, null, null, null, null, null, null, null, null, null,
                        false, false, false, null, null, 32767))) {
                }
                return Unit.INSTANCE;
            case 13:
                ConnectionViewModel connectionViewModel = (ConnectionViewModel) this.receiver;
                MutableStateFlow connectionState2 = connectionViewModel.state;
                // Without a pending target, mode 13 does nothing.
                String str = ((ConnectionState) connectionState2.getValue()).pendingTarget;
                if (str != null) {
                    Object obj;
                    try {
                        // Any failure from activeConfig is caught and becomes a null config, so
                        // ConnectionTask still launches with a null profile instead of the
                        // exception leaving run.
                        AppHolder appHolder = AppHolder.INSTANCE;
                        obj = AppHolder.activeConfig();
                    } catch (Throwable th) {
                        obj = new Failure(th);
                    }
                    ProfileConfig profileConfig = (ProfileConfig) (obj instanceof Failure ? null : obj);
                    Object connectionValue2;
                    // The state is updated before the coroutine starts, so observers see the
                    // change before any connection work runs.
                    while (!connectionState2.compareAndSet(connectionValue2 = connectionState2.getValue(),
                            ConnectionState.copy((ConnectionState) connectionValue2, false, false, null, null, null, null, null, null, null, null, null,
                            false, false, true, null, null, 57343))) {
                    }
                    Coroutines.launch(Coroutines.scopeOf(connectionViewModel), null, new ConnectionTask(profileConfig, connectionViewModel, str, null, 13), 3);
                }
                return Unit.INSTANCE;
            case 14:
                ConnectionViewModel connectionViewModel2 = (ConnectionViewModel) this.receiver;
                MutableStateFlow mutableStateFlow2 = connectionViewModel2.state;
                // Mode 14 branches on active. When active, it only rewrites the state; otherwise
                // it writes a different copy and launches ConnectionContinuation.
                if (((ConnectionState) mutableStateFlow2.getValue()).active) {
                    Object connectionValue3;
                    while (!mutableStateFlow2.compareAndSet(connectionValue3 = mutableStateFlow2.getValue(),
                            ConnectionState.copy((ConnectionState) connectionValue3, false, false, null, null, null, null, null, null, null, null, null,
                            false, false, false, null, null, 63359))) {
                    }
                } else {
                    Object connectionValue4;
                    while (!mutableStateFlow2.compareAndSet(connectionValue4 = mutableStateFlow2.getValue(),
                            ConnectionState.copy((ConnectionState) connectionValue4, false, false, null, null, null, null, null, null, null, null, null,
                            true, true, false, null, null, 59391))) {
                    }
                    Coroutines.launch(Coroutines.scopeOf(connectionViewModel2), null, new ConnectionContinuation(connectionViewModel2, null, 2), 3);
                }
                return Unit.INSTANCE;
            case 15:
                ((ConnectionViewModel) this.receiver).dismiss();
                return Unit.INSTANCE;
            case 16:
                MutableStateFlow settingsFlow = ((SettingsViewModel) this.receiver)._settings;
                Object settingsValue;
                // Mode 16 overwrites the settings snapshot with fixed editor values, including
                // empty strings.
                while (!settingsFlow.compareAndSet(settingsValue = settingsFlow.getValue(),
                        SettingsSnapshot.copy((SettingsSnapshot) settingsValue, null, null, null, false, false, null, false, null, false, null, false,
                        false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null,
                        null, true, null, "", "https://127.0.0.1:9119/", "", null, false, null, null, 67108863, 15))) {
                }
                return Unit.INSTANCE;
            case 17:
                SettingsViewModel settingsViewModel = (SettingsViewModel) this.receiver;
                MutableStateFlow mutableStateFlow3 = settingsViewModel._settings;
                SettingsSnapshot settingsState = (SettingsSnapshot) mutableStateFlow3.getValue();
                // Mode 17 saves the profile editor. Name and URL are trimmed, and a blank name
                // makes the whole action a no-op.
                String string = StringsKt.trim(settingsState.nameInput).toString();
                String string2 = StringsKt.trim(settingsState.urlInput).toString();
                if (!StringsKt.isBlank(string)) {
                    Object obj2;
                    try {
                        // A URL that fails to parse is caught and turned into null, which also
                        // ends the action without saving.
                        obj2 = SerializationHelper.parseUrl(string2).url.value;
                    } catch (Throwable th2) {
                        obj2 = new Failure(th2);
                    }
                    String str2 = (String) (obj2 instanceof Failure ? null : obj2);
                    if (str2 != null) {
                        String str3 = settingsState.tokenInput;
                        AppHolder appHolder2 = AppHolder.INSTANCE;
                        ArrayList profiles = CollectionJoiner.toArrayList((Collection) AppHolder.profiles());
                        String str4 = settingsState.editingKey;
                        // A non-null editingKey means an existing profile is being edited; null
                        // means a new one is added.
                        if (str4 != null) {
                            int size = profiles.size();
                            int index = 0;
                            int position = 0;
                            // Linear search by name: index and position advance together, so index
                            // ends at the first match or at -1. With profiles [a, b] and key b,
                            // index is 1.
                            while (true) {
                                if (position >= size) {
                                    index = -1;
                                    break;
                                }
                                Object entry = profiles.get(position);
                                position++;
                                if (Intrinsics.areEqual(((ProfileEntry) entry).name, str4)) {
                                    break;
                                }
                                index++;
                            }
                            if (index == -1) {
                                // Returning here skips dismissEditor and the refresh below, so the
                                // editor stays open when the edited profile no longer exists.
                                return Unit.INSTANCE;
                            }
                            AppHolder appHolder3 = AppHolder.INSTANCE;
                            String savedToken = AppHolder.getProfileToken(str4);
                            // Replaces the entry in place, so the list order is kept; the token is
                            // written only when it differs from the stored one.
                            profiles.set(index, ProfileEntry.copy((ProfileEntry) profiles.get(index), string, str2, 13));
                            AppHolder.saveProfiles(profiles);
                            if (!str3.equals(savedToken)) {
                                appHolder3.setProfileToken(str4, str3);
                            }
                        } else {
                            // A new profile is appended, given an empty token and made active, and
                            // then the settings snapshot is rewritten.
                            ProfileEntry profileEntry = new ProfileEntry(string, str2, 13);
                            profiles.add(profileEntry);
                            AppHolder.saveProfiles(profiles);
                            String str5 = profileEntry.name;
                            appHolder2.setProfileToken(str5, "");
                            appHolder2.setActiveProfile(str5);
                            Object settingsValue2;
                            while (!mutableStateFlow3.compareAndSet(settingsValue2 = mutableStateFlow3.getValue(),
                                    SettingsSnapshot.copy((SettingsSnapshot) settingsValue2, null, null, null, false, false, null, false, null, false,
                                    null, false, false, null, 0, 0.0F, false, false, false, false, false, false,
                                    false, null, null, null, null, false, null, null, null, null, null, false, null,
                                    null, -1, 7))) {
                            }
                        }
                        // Both save paths end here: close the editor, reload in a coroutine on the
                        // view model's dispatcher, then refresh the shared event tracker.
                        settingsViewModel.dismissEditor();
                        Coroutines.launch(Coroutines.scopeOf(settingsViewModel), settingsViewModel.dispatcher, new ChatDelegateCoroutine(settingsViewModel, null, 2), 2);
                        EventTracker.shared.refresh();
                    }
                }
                return Unit.INSTANCE;
            case 18:
                ((SettingsViewModel) this.receiver).dismissEditor();
                return Unit.INSTANCE;
            case 19:
                // Mode 19 tears down the session and the socket only when the URL typed in the
                // editor parses to the active endpoint's URL. Unlike in mode 17, a parse failure
                // here is not caught and propagates out of run.
                if (SerializationHelper.parseUrl(((SettingsSnapshot) ((SettingsViewModel) this.receiver)._settings.getValue()).urlInput).url.equals(AppHolder.activeEndpoint().url)) {
                    EventTracker.shared.refresh();
                    RemoteCalls.closeSession(RemoteCalls.INSTANCE);
                    RemoteCalls.disconnectSocket();
                }
                return Unit.INSTANCE;
            case 20:
                SettingsViewModel settingsViewModel2 = (SettingsViewModel) this.receiver;
                MutableStateFlow mutableStateFlow4 = settingsViewModel2._settings;
                String str6 = ((SettingsSnapshot) mutableStateFlow4.getValue()).pendingDeleteKey;
                // Without a pending delete key, mode 20 does nothing.
                if (str6 != null) {
                    AppHolder appHolder4 = AppHolder.INSTANCE;
                    Iterable<ProfileEntry> iterable = (Iterable) AppHolder.profiles();
                    ArrayList arrayList = new ArrayList();
                    // Keeps every profile whose name differs, so all entries sharing the deleted
                    // name are removed.
                    for (ProfileEntry profileEntry2 : iterable) {
                        if (!Intrinsics.areEqual(profileEntry2.name, str6)) {
                            arrayList.add(profileEntry2);
                        }
                    }
                    AppHolder appHolder5 = AppHolder.INSTANCE;
                    AppHolder.saveProfiles(arrayList);
                    appHolder4.setProfileToken(str6, null);
                    AppHolder.preferences().edit(new PreferenceEdit(str6, 4));
                    // g records whether the active profile was the one deleted, and is passed on
                    // to PendingPlaceholder.
                    boolean g = Intrinsics.areEqual(AppHolder.activeProfileKey(), str6);
                    if (g) {
                        // The active profile was removed: fall back to a "default" profile.
                        Iterator it = arrayList.iterator();
                        // ensureDefaultProfile runs only if no remaining profile is named
                        // "default".
                        while (true) {
                            if (!it.hasNext()) {
                                AppHolder appHolder6 = AppHolder.INSTANCE;
                                AppHolder.ensureDefaultProfile();
                                break;
                            }
                            if (Intrinsics.areEqual(((ProfileEntry) it.next()).name, "default")) {
                                break;
                            }
                        }
                    }
                    Coroutines.launch(Coroutines.scopeOf(settingsViewModel2), settingsViewModel2.dispatcher, new PendingPlaceholder(g, settingsViewModel2, null), 2);
                    Object settingsValue3;
                    // The pending-deletion state is rewritten last, after the coroutine has been
                    // launched.
                    while (!mutableStateFlow4.compareAndSet(settingsValue3 = mutableStateFlow4.getValue(),
                            SettingsSnapshot.copy((SettingsSnapshot) settingsValue3, null, null, null, false, false, null, false, null, false, null,
                            false, false, null, 0, 0.0F, false, false, false, false, false, false, false, null,
                            null, null, null, false, null, null, null, null, null, false, null, "", -1, 8))) {
                    }
                }
                return Unit.INSTANCE;
            case 21:
                MutableStateFlow settingsFlow2 = ((SettingsViewModel) this.receiver)._settings;
                Object settingsValue4;
                // Mode 21 applies the same snapshot copy that mode 20 ends with, without touching
                // any profile.
                while (!settingsFlow2.compareAndSet(settingsValue4 = settingsFlow2.getValue(),
                        SettingsSnapshot.copy((SettingsSnapshot) settingsValue4, null, null, null, false, false, null, false, null, false, null, false,
                        false, null, 0, 0.0F, false, false, false, false, false, false, false, null, null, null,
                        null, false, null, null, null, null, null, false, null, "", -1, 8))) {
                }
                return Unit.INSTANCE;
            case 22:
                // Mode 22 rewrites the connection settings state with a copy of its current value.
                MutableStateFlow connectionSettingsFlow = ((ConnectionSettings) this.receiver).state;
                Object connectionSettingsValue;
                while (!connectionSettingsFlow.compareAndSet(connectionSettingsValue = connectionSettingsFlow.getValue(),
                        ConnectionSettingsState.copy((ConnectionSettingsState) connectionSettingsValue, false, null, null, null, null, null, 55))) {
                }
                return Unit.INSTANCE;
            case 23:
                // Mode 23 is the only branch that returns a result from the receiver instead of
                // Unit or a time value.
                return ((ScreenModel) this.receiver).snapshot();
            // Modes 24, 26 and 27 all close the presenter.
            case 24:
                ((ScreenPresenter) this.receiver).close();
                return Unit.INSTANCE;
            // Modes 25 and 28 reload the selected item through load with 2 and do nothing when no
            // item is selected.
            case 25:
                ScreenPresenter screenPresenter = (ScreenPresenter) this.receiver;
                String str7 = ((ScreenState) screenPresenter.state.getValue()).selectedId;
                if (str7 != null) {
                    ScreenPresenter.load(screenPresenter, str7, 2);
                }
                return Unit.INSTANCE;
            case 26:
                ((ScreenPresenter) this.receiver).close();
                return Unit.INSTANCE;
            case 27:
                ((ScreenPresenter) this.receiver).close();
                return Unit.INSTANCE;
            case 28:
                ScreenPresenter screenPresenter2 = (ScreenPresenter) this.receiver;
                String str8 = ((ScreenState) screenPresenter2.state.getValue()).selectedId;
                if (str8 != null) {
                    ScreenPresenter.load(screenPresenter2, str8, 2);
                }
                return Unit.INSTANCE;
            default:
                // Any mode not matched above, including negative values and 29 upward, lands here
                // and rewrites the screen state.
                MutableStateFlow screenFlow = ((ScreenPresenter) this.receiver).state;
                Object screenValue;
                while (!screenFlow.compareAndSet(screenValue = screenFlow.getValue(),
                        ScreenState.copy((ScreenState) screenValue, null, null, null, null, false, null, null, true, "", false, null, null,
                        null, 7807))) {
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Takes the reference metadata directly instead of deriving it from mode, so owner, name and
     * signature can differ from what ownerOf and nameOf would give.
     */
    public ViewActionReference(int arity, Object obj, Class owner, String name, String signature, int flags, int extraFlags, int mode) {
        super(arity, obj, owner, name, signature, flags, extraFlags);
        this.mode = mode;
    }
}

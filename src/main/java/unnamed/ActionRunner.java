/*
 * Runs one of thirty small UI actions chosen by a fixed index. Most branches forward a picked
 * value to a callback or view model and then close a menu or dialog by setting a boolean state to
 * false. Those branches return UnitValue.INSTANCE. Others return a computed value: a Boolean for
 * cases 12, 15 and 23, the binder's result for 16, a rectangle or null for 9, and a ComposeHolder
 * for the default branch. The three refs have a different meaning in each branch, so a constructor
 * must receive objects in the order that branch casts them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.data.model.ConnectionEnvField;
import com.m57.hermescontrol.data.model.ConnectionOperationSnapshot;
import com.m57.hermescontrol.data.model.ConnectionOperationTarget;
import com.m57.hermescontrol.data.model.ConnectorAccount;
import com.m57.hermescontrol.data.model.CredentialPoolEntry;
import com.m57.hermescontrol.data.model.CredentialPoolProvider;
import com.m57.hermescontrol.data.model.CronBlueprint;
import com.m57.hermescontrol.data.model.KanbanColumn;
import com.m57.hermescontrol.data.model.KanbanProfile;
import com.m57.hermescontrol.data.model.KanbanTask;
import com.m57.hermescontrol.data.model.McpCatalogEntry;
import com.m57.hermescontrol.data.model.McpCatalogEnvVar;
import com.m57.hermescontrol.data.model.ProfileInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

// Holds three captured values; caseIndex selects which action run() performs.
public final class ActionRunner implements Callback {
    /**
     * Values 0 to 28 pick their own case. Every other value, such as the 29 set by the first
     * constructor, falls to the default branch.
     */
    public final int caseIndex;
    /**
     * The refs have no fixed type. Each case casts them to the types it needs, so an object of the
     * wrong type for the chosen case fails with ClassCastException only when run() executes.
     */
    public final Object firstRef;

    public final Object secondRef;

    public final Object thirdRef;

    /**
     * Fixes caseIndex at 29, which no numbered case matches. Instances built here therefore always
     * run the default branch and build a ComposeHolder from the two states and the count callback.
     */
    public ActionRunner(ComposeProvider firstRef, ComposeProvider secondRef, Callback thirdRef) {
        this.caseIndex = 29;
        this.firstRef = firstRef;
        this.secondRef = secondRef;
        this.thirdRef = thirdRef;
    }

    @Override
    public final Object run() {
        // The fields are copied to locals once. flag starts true and is what cases 12 and 15
        // return unless a check clears it. result stays null, so case 9 returns null when no
        // target is found.
        int caseIndex = this.caseIndex;
        String fallbackProvider = "";
        Object result = null;
        boolean flag = true;
        int fallbackIndex = 0;
        UnitValue unit = UnitValue.INSTANCE;
        Object third = this.thirdRef;
        Object second = this.secondRef;
        Object first = this.firstRef;
        switch (caseIndex) {
            case 0:
                {
                    // Starts a fetch for the account's connection id through the view model, then
                    // clears the held state by setting it to null.
                    ConnectorsViewModel viewModel = (ConnectorsViewModel) second;
                    ConnectorAccount account = (ConnectorAccount) third;
                    ComposeProvider state = (ComposeProvider) first;
                    String connectionId = account.getConnectionId();
                    viewModel.launchTask(new ConnectorFetchTask(viewModel, connectionId, null, 0));
                    state.setValue(null);
                    return unit;
                }
            case 1:
                {
                    Context context = (Context) second;
                    Callback onGranted = (Callback) third;
                    PermissionLauncher launcher = (PermissionLauncher) first;
                    // A result of 0 is the Android granted code, so onGranted runs at once.
                    // Otherwise only the permission request starts, and onGranted is not called
                    // from here.
                    if (PermissionChecks.checkSelfPermission(context, "android.permission.CAMERA") == 0) {
                        onGranted.run();
                    } else {
                        launcher.request("android.permission.CAMERA");
                    }
                    return unit;
                }
            case 2:
                {
                    Callback1 onSelect = (Callback1) second;
                    MenuOption option = (MenuOption) third;
                    ComposeProvider expanded = (ComposeProvider) first;
                    // Reports the chosen option, then closes the menu by setting its state false.
                    // Case 3 does the same with a send mode.
                    onSelect.invoke(option);
                    expanded.setValue(Boolean.FALSE);
                    return unit;
                }
            case 3:
                {
                    Callback1 onSelect = (Callback1) second;
                    BusySendMode mode = (BusySendMode) third;
                    ComposeProvider expanded = (ComposeProvider) first;
                    onSelect.invoke(mode);
                    expanded.setValue(Boolean.FALSE);
                    return unit;
                }
            case 4:
                {
                    PendingAction action = (PendingAction) second;
                    CounterHolder holder = (CounterHolder) third;
                    TaggedSlot slot = (TaggedSlot) first;
                    // The pending action runs before the counter changes. The counter is then
                    // adjusted in a compare-and-set loop that retries when another thread changed
                    // the value in between.
                    action.perform();
                    AtomicInteger counter = (PackedCounter) holder.counter;
                    // Example: with tag 2 and a counter whose bits 27-30 hold 2, the value drops
                    // by one. If those bits hold 5, compareAndSet writes the same value back and
                    // nothing changes.
                    int tag = slot.tag;
                    int current;
                    // The tag sits in bits 27-30; decrement only while it still matches.
                    do {
                        current = counter.get();
                    } while (!counter.compareAndSet(current, (current >>> 27 & 0xf) == tag ? current - 1 : current));
                    return unit;
                }
            case 5:
                {
                    ConnectionProbe probe = (ConnectionProbe) second;
                    TaskScope scope = (TaskScope) third;
                    ComposeProvider visible = (ComposeProvider) first;
                    // Nothing happens when the probe reports unhealthy: no coroutine starts and
                    // the dialog stays visible.
                    if (probe.isHealthy()) {
                        CoroutineLaunch.launch(scope, null, new ActionCoroutine3(probe, null, 2), 3);
                        visible.setValue(Boolean.FALSE);
                    }
                    return unit;
                }
            case 6:
                {
                    ProfileViewModel viewModel = (ProfileViewModel) second;
                    ProfileInfo info = (ProfileInfo) third;
                    ComposeProvider state = (ComposeProvider) first;
                    String name = info.getName();
                    // The task receives a StateSetter over the state plus the profile name. It
                    // runs in the view model's scope on the view model's IO dispatcher.
                    StateSetter onDone = new StateSetter(state, 24);
                    CoroutineLaunch.launch(CoroutineLaunch.scopeOf(viewModel), viewModel.ioDispatcher,
                            new ProfileNameTask(viewModel, onDone, name, null), 2);
                    return unit;
                }
            case 7:
                {
                    ProfileViewModel viewModel = (ProfileViewModel) second;
                    ProfileRef ref = (ProfileRef) third;
                    ComposeProvider state = (ComposeProvider) first;
                    String key = ref.key;
                    // Same pattern as case 6, but keyed by the profile reference's key, with a
                    // ResultSetter over the state.
                    ResultSetter onResult = new ResultSetter(state, 0);
                    CoroutineLaunch.launch(CoroutineLaunch.scopeOf(viewModel), viewModel.ioDispatcher,
                            new ProfileActionTask(viewModel, key, onResult, null, 2), 2);
                    return unit;
                }
            case 8:
                {
                    ProfileViewModel viewModel = (ProfileViewModel) second;
                    ReadOnlyProvider form = (ComposeProvider) first;
                    ComposeProvider visible = (ComposeProvider) third;
                    // While the form holds any text, only viewModel.update runs. The dialog is
                    // hidden only when the text length is 0.
                    if (((FormState) form.getValue()).text.length() > 0) {
                        viewModel.update("");
                    } else {
                        visible.setValue(Boolean.FALSE);
                    }
                    return unit;
                }
            case 9:
                {
                    ViewportNode node = (ViewportNode) second;
                    // findTarget may return null, and the case then returns null without touching
                    // the viewport.
                    TargetRect target = ViewportNode.findTarget(node, (RectRequest) third, (ScopeHandle) first);
                    if (target != null) {
                        ViewportState viewport = node.viewport;
                        // A viewport size equal to -1 is treated as parents not yet placed.
                        // StateErrors.fail reports that before any offset is computed.
                        if (PackedSize.isEqual(viewport.viewportSize, -1L)) {
                            StateErrors.fail("Expected BringIntoViewRequester to not be used before parents are placed.");
                        }
                        // The xor flips the sign bit of both packed components.
                        result = target.offsetBy(viewport.computeScrollOffset(target, viewport.containerSize(), 0L)
                                ^ 0x8000000080000000L);
                    }
                    return result;
                }
            case 10:
                {
                    McpCatalogEntry entry = (McpCatalogEntry) second;
                    EntrySelector selector = (EntrySelector) third;
                    ComposeProvider expanded = (ComposeProvider) first;
                    List<McpCatalogEnvVar> env = entry.getEnv();
                    // Entries that declare environment variables toggle their expanded state.
                    // Entries whose env list is null or empty are selected directly.
                    if (env != null && !env.isEmpty()) {
                        expanded.setValue(!(Boolean) expanded.getValue());
                    } else {
                        selector.select(entry);
                    }
                    return unit;
                }
            case 11:
                {
                    PendingJob job = (PendingJob) second;
                    ComposeProvider firstState = (ComposeProvider) first;
                    ComposeProvider secondState = (ComposeProvider) third;
                    // The job is cancelled only when it holds a handle. Both states are set false
                    // either way.
                    if (job.handle != null) {
                        job.cancel();
                    }
                    Boolean hidden = Boolean.FALSE;
                    firstState.setValue(hidden);
                    secondState.setValue(hidden);
                    return unit;
                }
            case 12:
                {
                    ListState listState = (ListState) second;
                    List items = (List) third;
                    // Returns true only when the catalog is not loading, the list is not visible
                    // and items is non-empty. Example: a loaded catalog, a hidden list and three
                    // items give true.
                    if (!((CommandCatalogState) ((ComposeProvider) first).getValue()).isLoading()) {
                        boolean empty = items.isEmpty();
                        if ((Boolean) listState.visible.getValue() || empty) {
                            flag = false;
                        }
                    } else {
                        flag = false;
                    }
                    return flag;
                }
            case 13:
                ((Context) second).startActivity(Intent.createChooser((Intent) third, (String) first));
                return unit;
            case 14:
                {
                    SessionHandler handler = (SessionHandler) second;
                    Context context = (Context) third;
                    Intent intent = (Intent) first;
                    // Marks the tracker active and unpaused with no saved intent before starting
                    // the activity. If startActivity throws, the tracker keeps this reset state.
                    IntentTracker tracker = handler.tracker;
                    tracker.lastIntent = null;
                    tracker.active = true;
                    tracker.paused = false;
                    context.startActivity(intent);
                    return unit;
                }
            case 15:
                {
                    Callback isEnabled = (Callback) second;
                    ChatViewModel chat = (ChatViewModel) third;
                    ConnectionInfo connection = (ConnectionInfo) first;
                    // True only when isEnabled returns true and the chat's connection equals the
                    // given one. A false check or a different connection both give false.
                    return !((Boolean) isEnabled.run()).booleanValue() || !Equality.areEqual(chat.connection, connection)
                            ? false : flag;
                }
            case 16:
                {
                    BindingHost host = (BindingHost) second;
                    ItemSource source = (ItemSource) third;
                    RowBinding binding = (RowBinding) first;
                    ContentBinder content = host.content;
                    // Binds the row header's key to the source's current items and returns
                    // whatever the binder returns.
                    List items = source.items();
                    return content.bind(binding.header.key, items);
                }
            case 17:
                {
                    Callback2 onAction = (Callback2) second;
                    ConnectionOperationSnapshot snapshot = (ConnectionOperationSnapshot) third;
                    String action = (String) first;
                    // Forwards the snapshot's operation id together with the action string.
                    onAction.invoke(snapshot.getOpId(), action);
                    return unit;
                }
            case 18:
                {
                    ConnectionOperationTarget target = (ConnectionOperationTarget) second;
                    Callback3 onSubmit = (Callback3) third;
                    EnvValues values = (EnvValues) first;
                    Iterable<ConnectionEnvField> requiredEnv = (Iterable) target.getRequiredEnv();
                    // Sizes the map from the number of required fields, or from 10 when the
                    // iterable has no known size, with a floor of 16.
                    int capacity = MapCapacity.capacityFor(IterableUtils.collectionSizeOrDefault(requiredEnv, 10));
                    int initialCapacity = capacity < 16 ? 16 : capacity;
                    Map<String, String> map = new LinkedHashMap<>(initialCapacity);
                    // The LinkedHashMap keeps required-env order. A field with no entered value is
                    // put with an empty string, so every required name appears as a key. Duplicate
                    // names collapse into one entry.
                    for (ConnectionEnvField field : requiredEnv) {
                        String name = field.getName();
                        String value = (String) values.get(field.getName());
                        if (value == null) {
                            value = "";
                        }
                        map.put(name, value);
                    }
                    // Submits the target name, the assembled map and TRUE to the callback.
                    onSubmit.invoke(target.getName(), map, Boolean.TRUE);
                    return unit;
                }
            case 19:
                {
                    ViewportState viewport = (ViewportState) second;
                    ScrollRequest request = (ScrollRequest) third;
                    ScrollBounds bounds = (ScrollBounds) first;
                    RequestQueue queue = viewport.pendingRequests;
                    // Resume queued requests from the end while their targets are already visible.
                    while (true) {
                        ItemVector items = queue.items;
                        int size = items.size;
                        if (size == 0) {
                            break;
                        }
                        if (size == 0) {
                            VectorErrors.noSuchElement("MutableVector is empty.");
                            return result;
                        }
                        size--;
                        // Only the last queued request is checked. A null rectangle counts as
                        // visible, so its continuation is resumed too. The loop stops at the first
                        // request whose rectangle isVisible rejects.
                        TargetRect rect = (TargetRect) ((PendingRequest) items.content[size]).rectProvider.run();
                        if (rect == null ? false : !ViewportState.isVisible(viewport, rect, 0L, 0L, 3)) {
                            break;
                        }
                        ItemVector current = queue.items;
                        ((PendingRequest) current.removeAt(current.size - 1)).continuation.resume(unit);
                    }
                    // needsScroll is cleared only when the focused rectangle exists and isVisible
                    // accepts it.
                    if (viewport.needsScroll) {
                        TargetRect rect = (TargetRect) viewport.focusedRectProvider.run();
                        if (rect == null || !ViewportState.isVisible(viewport, rect, 0L, 0L, 3) ? false : flag) {
                            viewport.needsScroll = false;
                        }
                    }
                    // The request's offset is recomputed from the bounds on every run, whether or
                    // not any queued request was resumed.
                    request.offset = ViewportState.computeOffset(viewport, bounds, 0L);
                    result = unit;
                    return result;
                }
            case 20:
                {
                    CredentialSelector selector = (CredentialSelector) second;
                    CredentialPoolProvider provider = (CredentialPoolProvider) third;
                    CredentialPoolEntry entry = (CredentialPoolEntry) first;
                    String providerName = provider.getProvider();
                    Integer index = entry.getIndex();
                    // A null provider name falls back to fallbackProvider, and a null index falls
                    // back to fallbackIndex, which is 0.
                    selector.select(new CredentialKey(providerName != null ? providerName : fallbackProvider,
                            index != null ? index.intValue() : fallbackIndex));
                    return unit;
                }
            case 21:
                {
                    Callback1 onPick = (Callback1) second;
                    Object[] parts = new Object[2];
                    ClockValue time = (ClockValue) third;
                    ComposeProvider visible = (ComposeProvider) first;
                    Locale locale = Locale.ROOT;
                    parts[0] = time.getHours();
                    parts[1] = time.getMinutes();
                    // Locale.ROOT keeps the digits ASCII, so hours 7 and minutes 5 become 07:05.
                    // The picker is hidden after the callback.
                    onPick.invoke(String.format(locale, "%02d:%02d", Arrays.copyOf(parts, 2)));
                    visible.setValue(Boolean.FALSE);
                    return unit;
                }
            case 22:
                {
                    Callback1 onPick = (Callback1) second;
                    CronBlueprint blueprint = (CronBlueprint) third;
                    ComposeProvider visible = (ComposeProvider) first;
                    // Reports the blueprint's key, then hides the picker.
                    onPick.invoke(blueprint.getKey());
                    visible.setValue(Boolean.FALSE);
                    return unit;
                }
            case 23:
                {
                    EditAction action = (EditAction) second;
                    String kind = (String) third;
                    EditableTarget target = (EditableTarget) first;
                    action.perform();
                    // The action always runs and the case always returns TRUE. The target is
                    // committed only when kind equals PrimaryEditable and the target is non-null.
                    if (kind.equals("PrimaryEditable") && target != null) {
                        ((EditableSession) target).commit();
                    }
                    return Boolean.TRUE;
                }
            case 24:
                {
                    ListState listState = (ListState) second;
                    GroupChatViewModel viewModel = (GroupChatViewModel) third;
                    ComposeProvider input = (ComposeProvider) first;
                    String text = ((InputState) input.getValue()).textValue.text;
                    // Blank input does nothing at all, not even clearing the field.
                    if (!TextHelpers.isBlank(text)) {
                        listState.setLoading(false);
                        StateHolder uiState = viewModel.uiState;
                        String message = TextHelpers.trim(text).toString();
                        Log.d("GroupChatViewModel", "sendMessage called with: '" + message + "'");
                        if (!TextHelpers.isBlank(message)) {
                            // Commands are matched after trimming and lower-casing with
                            // Locale.ROOT. For example, " /STOP " stops generation instead of
                            // being sent as a message.
                            String command = TextHelpers.trim(message).toString().toLowerCase(Locale.ROOT);
                            if (ArrayHelpers.toSet(new String[]{"/stop", "/interrupt", "/pause", "/cancel", "stop", "/brake"})
                                    .contains(command)) {
                                viewModel.stopGeneration();
                            } else {
                                List members = ((GroupChatUiState) uiState.getValue()).members;
                                // With no members the message is dropped with a warning, but the
                                // input is still cleared further down.
                                if (members.isEmpty()) {
                                    Log.w("GroupChatViewModel", "sendMessage: No members in group, ignoring");
                                } else {
                                    // The request id is stored on the view model before the send
                                    // task starts, and the same id is passed to that task.
                                    String requestId = UUID.randomUUID().toString();
                                    viewModel.currentRequestId = requestId;
                                    ChatMessage userMessage = new ChatMessage(UUID.randomUUID().toString(), "user",
                                            "You", true, null, message, 0L, false, null, null, 16336);
                                    Object expected;
                                    GroupChatUiState state;
                                    // Appends the user message with a compare-and-set retry. If
                                    // uiState changed between the read and the write, the copy is
                                    // rebuilt from the newer state, so no concurrent update is
                                    // lost.
                                    do {
                                        Object value = uiState.getValue();
                                        expected = value;
                                        state = (GroupChatUiState) value;
                                    } while (!uiState.compareAndSet(expected,
                                            GroupChatUiState.copy$default(state, null,
                                                    CollectionHelpers.plus((Collection) state.messages, userMessage),
                                                    null, false, null, 0, 0, null, 507)));
                                    // Pushes the updated list, then launches the send task on the
                                    // IO dispatcher. The task gets the trimmed message and the
                                    // member list read before the append.
                                    viewModel.updateMessages(((GroupChatUiState) uiState.getValue()).messages, true);
                                    CoroutineLaunch.launch(CoroutineLaunch.scopeOf(viewModel), viewModel.ioDispatcher,
                                            new SendMessageTask(viewModel, requestId, message, members, null), 2);
                                }
                            }
                        }
                        // The input is replaced whenever the text was not blank, including for
                        // stop commands and in the no-members case.
                        input.setValue(new InputState(6, 0L, ""));
                    }
                    return unit;
                }
            case 25:
                {
                    RequestTarget target = (RequestTarget) second;
                    ComposeProvider firstState = (ComposeProvider) first;
                    ComposeProvider secondState = (ComposeProvider) third;
                    firstState.setValue(6.0F);
                    secondState.setValue(2.0F);
                    RequestHelpers.submit(target);
                    return unit;
                }
            case 26:
                {
                    KanbanColumn column = (KanbanColumn) second;
                    ComposeProvider selected = (ComposeProvider) first;
                    ComposeProvider visible = (ComposeProvider) third;
                    // Stores the column name as the selection and closes the picker. Case 27 does
                    // the same with a task id.
                    selected.setValue(column.getName());
                    visible.setValue(Boolean.FALSE);
                    return unit;
                }
            case 27:
                {
                    KanbanTask task = (KanbanTask) second;
                    ComposeProvider selected = (ComposeProvider) first;
                    ComposeProvider visible = (ComposeProvider) third;
                    selected.setValue(task.getId());
                    visible.setValue(Boolean.FALSE);
                    return unit;
                }
            case 28:
                {
                    Callback1 onPick = (Callback1) second;
                    KanbanProfile profile = (KanbanProfile) third;
                    ComposeProvider visible = (ComposeProvider) first;
                    // Reports the profile name, then hides the picker.
                    onPick.invoke(profile.getName());
                    visible.setValue(Boolean.FALSE);
                    return unit;
                }
            default:
                {
                    // Reads the current values of both states and the count when run() is called.
                    // Later state changes are not reflected in the returned holder.
                    ReadOnlyProvider functionState = (ComposeProvider) first;
                    ReadOnlyProvider callbackState = (ComposeProvider) second;
                    Callback countProvider = (Callback) third;
                    return new ComposeHolder((ComposableFunction) functionState.getValue(),
                            (Callback1) callbackState.getValue(), ((Number) countProvider.run()).intValue());
                }
        }
    }

    /**
     * Takes its arguments in the order second, first, third. Callers must place each object in the
     * slot that the chosen case casts.
     */
    public ActionRunner(Object secondRef, ComposeProvider firstRef, ComposeProvider thirdRef, int caseIndex) {
        this.caseIndex = caseIndex;
        this.secondRef = secondRef;
        this.firstRef = firstRef;
        this.thirdRef = thirdRef;
    }

    /**
     * Takes its arguments in the order second, third, first, unlike the constructor above.
     * Swapping the two orders hands a case the wrong refs.
     */
    public ActionRunner(Object secondRef, Object thirdRef, Object firstRef, int caseIndex) {
        this.caseIndex = caseIndex;
        this.secondRef = secondRef;
        this.thirdRef = thirdRef;
        this.firstRef = firstRef;
    }
}

/*
 * Dispatches one of fifteen two-argument actions of a session screen on the stored index: cases 0
 * through 13, plus a default that takes every other index. Cases 0, 1, 4 and 5 are composable
 * bodies that each render a button whose click callback is remembered against the view model. The
 * remaining cases act on chat state: pinning models, switching the session model, steering a
 * subagent, making an RPC call, storing session values or sending responses. State changes go
 * through compareAndSet loops on MutableStateFlow, so a concurrent write by another caller causes
 * a retry on the fresh value instead of being overwritten. Each call returns Unit.
 */
package unnamed;

import com.m57.hermescontrol.data.model.PinnedModel;

import java.util.ArrayList;
import java.util.Collection;

// Two-argument callbacks of the session screen, selected by caseIndex.
public final class ChatLambdaHandler implements SuspendFunction2 {
    /**
     * Fixed for each instance; any value outside 0 to 13, including a negative one, runs the
     * default branch.
     */
    public final int caseIndex;
    /**
     * Every branch reads this view model, either to build remembered callbacks or to reach its
     * chat state and connection manager.
     */
    public final SessionMessagesViewModel viewModel;

    /**
     * Takes the view model first and the index second.
     */
    public ChatLambdaHandler(SessionMessagesViewModel sessionMessagesViewModel, int i) {
        this.caseIndex = i;
        this.viewModel = sessionMessagesViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int caseIndex = this.caseIndex;
        // Sentinel for a remembered slot that holds nothing yet.
        EmptyValue emptyValue = ComposerEmptyHolder.EMPTY;
        SessionMessagesViewModel sessionMessagesViewModel = this.viewModel;
        Unit unit = Unit.INSTANCE;
        switch (caseIndex) {
            case 0:
                {
                    Composer composer = (Composer) obj;
                    int changed = (Integer) obj2;
                    // (changed & 3) != 2 is false only when the low two bits are exactly 2, so
                    // changed 2 gives false while 0, 1 or 3 give true.
                    if (composer.shouldUpdate(changed & 1, (changed & 3) != 2)) {
                        // The callback is rebuilt only when a different view model instance
                        // arrives or the slot is still empty, so the button keeps the same
                        // callback across recompositions.
                        boolean zChanged = composer.changedInstance(sessionMessagesViewModel);
                        Object objRememberedValue = composer.rememberedValue();
                        if (zChanged || objRememberedValue == emptyValue) {
                            // Wraps the view model with code 8; cases 4 and 5 follow the same
                            // pattern with codes 9 and 10.
                            objRememberedValue = new ViewModelHandler(sessionMessagesViewModel, 8);
                            composer.updateRememberedValue(objRememberedValue);
                        }
                        EqualityKt.ActionButton((Callback) objRememberedValue, null, false, null, null, null, ComposableSingletons.lambda1, composer, 805306368, 510);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 1:
                {
                    Composer composer2 = (Composer) obj;
                    int changed = (Integer) obj2;
                    if (composer2.shouldUpdate(changed & 1, (changed & 3) != 2)) {
                        boolean zChanged2 = composer2.changedInstance(sessionMessagesViewModel);
                        Object objRememberedValue2 = composer2.rememberedValue();
                        if (zChanged2 || objRememberedValue2 == emptyValue) {
                            // A bound method reference to closeUpdateConfirm is cached in the same
                            // way and then cast to Callback for the button.
                            MethodReference reference = new MethodReference(0, sessionMessagesViewModel, SessionMessagesViewModel.class, "closeUpdateConfirm", "closeUpdateConfirm()V", 0, 0, 28);
                            composer2.updateRememberedValue(reference);
                            objRememberedValue2 = reference;
                        }
                        EqualityKt.ActionButton((Callback) (KFunction) objRememberedValue2, null, false, null, null, null, ComposableSingletons.lambda2, composer2, 805306368, 510);
                    } else {
                        composer2.skipToGroupEnd();
                    }
                    return unit;
                }
            case 2:
                {
                    String str = (String) obj;
                    String str2 = (String) obj2;
                    // getClass throws NullPointerException on a null argument, so both strings are
                    // checked before any state changes; the later branches use the same checks.
                    str.getClass();
                    str2.getClass();
                    // Pinning and model switching change the chat streamer's state, not the view
                    // model's own chatState flow.
                    ChatState chatState = sessionMessagesViewModel.chatStreamer;
                    chatState.getClass();
                    // Works on a copy of the stored pinned list, so the store changes only through
                    // the sink write below.
                    ArrayList listCopyToArrayList = CollectionJoiner.copyToArrayList((Collection) chatState.pinnedModelsStore.get());
                    PinnedModel pinnedModel = new PinnedModel(str, str2);
                    // Toggles the pair: if an equal PinnedModel is present it is removed,
                    // otherwise the pair is added. remove drops only the first equal entry, so one
                    // of two duplicates would remain.
                    if (listCopyToArrayList.contains(pinnedModel)) {
                        listCopyToArrayList.remove(pinnedModel);
                    } else {
                        listCopyToArrayList.add(pinnedModel);
                    }
                    // The sink write and the UI state update both use this one list.
                    chatState.pinnedModelsSink.set(listCopyToArrayList);
                    MutableStateFlow mutableStateFlow = chatState.uiStateFlow;
                    Object expected;
                    ChatUiState chatUiState;
                    // Reads the current state, builds a copy that carries the new pinned list, and
                    // repeats if compareAndSet finds the value changed in between.
                    do {
                        Object value;
                        expected = value = mutableStateFlow.getValue();
                        chatUiState = (ChatUiState) value;
                    } while (!mutableStateFlow.compareAndSet(expected,
                            ChatUiState.copyWithDefaults(chatUiState, null, null, null, null, null, false, false, false, null, null, false, false,
                            false, false, null, null, null, null, null, null, null, null, null, null, null, null, null,
                            null, false, false, 0, false, false, false, false, false, null, null, false, false, null,
                            listCopyToArrayList, false, null, null, null, null, null, null, false, false, null, null, null, null, null,
                            false, null, null, null, null, null, null, 0L, null, null, null, null, null, false, null,
                            false, null, -1, -8193, 8191)));
                    return unit;
                }
            case 3:
                {
                    String provider = (String) obj;
                    String modelName = (String) obj2;
                    provider.getClass();
                    modelName.getClass();
                    ChatState chatState2 = sessionMessagesViewModel.chatStreamer;
                    chatState2.getClass();
                    // Builds the model key as provider/model, so provider 'p' and model 'm' give
                    // 'p/m'.
                    String str5 = provider + "/" + modelName;
                    MutableStateFlow mutableStateFlow2 = chatState2.uiStateFlow;
                    // A key equal to the current session model, ignoring case, only updates the UI
                    // state and sends no command.
                    if (str5.equalsIgnoreCase(((ChatUiState) mutableStateFlow2.getValue()).currentSessionModel)) {
                        Object value;
                        while (!mutableStateFlow2.compareAndSet(value = mutableStateFlow2.getValue(),
                                ChatUiState.copyWithDefaults((ChatUiState) value, null, null, null, null, null, false, false, false, null, null, false,
                                false, false, false, null, null, null, null, null, null, null, null, null, null, null,
                                null, null, null, false, false, 0, false, false, false, false, false, null, null, false,
                                false, null, null, false, null, null, null, null, null, null, false, false, null, null,
                                null, null, null, false, null, null, null, null, null, null, 0L, null, null, null, null,
                                null, false, null, false, null, -1, -18433, 8191))) {}
                    } else {
                        // previousModel is set only while it is null, so a run of switches keeps
                        // the model that was current before the first switch.
                        if (chatState2.previousModel == null) {
                            chatState2.previousModel = ((ChatUiState) mutableStateFlow2.getValue()).currentSessionModel;
                        }
                        // The pending key is also written into the UI state copy below.
                        chatState2.pendingModel = str5;
                        Object expected;
                        ChatUiState chatUiState;
                        do {
                            Object value;
                            expected = value = mutableStateFlow2.getValue();
                            chatUiState = (ChatUiState) value;
                        } while (!mutableStateFlow2.compareAndSet(expected,
                                ChatUiState.copyWithDefaults(chatUiState, null, null, null, null, null, false, false, false, null, null, false, false,
                                false, false, null, null, null, null, null, null, null, null, null, null, null, null,
                                null, null, false, false, 0, false, false, false, false, false, null, null, false,
                                false, null, null, false, null, str5, null, null, null, null, false, false, null, null,
                                null, null, null, false, null, null, null, null, null, null, 0L, null, null, null, null,
                                null, false, null, false, null, -1, -33638401, 8191)));
                        // Resets and restarts the session after the state update, then sends
                        // '/model m --provider p --session' for the example above.
                        chatState2.sessionReset.reset();
                        chatState2.restartSession();
                        chatState2.commandSender.send(StringConcat.concat("/model ", modelName, " --provider ", provider, " --session"));
                    }
                    return unit;
                }
            case 4:
                {
                    Composer composer3 = (Composer) obj;
                    int changed = (Integer) obj2;
                    if (composer3.shouldUpdate(changed & 1, (changed & 3) != 2)) {
                        boolean zChanged3 = composer3.changedInstance(sessionMessagesViewModel);
                        Object objRememberedValue3 = composer3.rememberedValue();
                        if (zChanged3 || objRememberedValue3 == emptyValue) {
                            objRememberedValue3 = new ViewModelHandler(sessionMessagesViewModel, 9);
                            composer3.updateRememberedValue(objRememberedValue3);
                        }
                        // Same remembered-callback pattern as case 0, but rendered as an icon
                        // action instead of a button.
                        EqualityKt.IconAction((Callback) objRememberedValue3, null, false, null, null, null, null, null, ComposableSingletons.lambda3, composer3, 805306368, 510);
                    } else {
                        composer3.skipToGroupEnd();
                    }
                    return unit;
                }
            case 5:
                {
                    Composer composer4 = (Composer) obj;
                    int changed = (Integer) obj2;
                    if (composer4.shouldUpdate(changed & 1, (changed & 3) != 2)) {
                        boolean zChanged4 = composer4.changedInstance(sessionMessagesViewModel);
                        Object objRememberedValue4 = composer4.rememberedValue();
                        if (zChanged4 || objRememberedValue4 == emptyValue) {
                            objRememberedValue4 = new ViewModelHandler(sessionMessagesViewModel, 10);
                            composer4.updateRememberedValue(objRememberedValue4);
                        }
                        EqualityKt.ActionButton((Callback) objRememberedValue4, null, false, null, null, null, ComposableSingletons.lambda4, composer4, 805306368, 510);
                    } else {
                        composer4.skipToGroupEnd();
                    }
                    return unit;
                }
            case 6:
                {
                    SubagentItem subagentItem = (SubagentItem) obj;
                    String str6 = (String) obj2;
                    subagentItem.getClass();
                    str6.getClass();
                    String str7 = subagentItem.id;
                    // Guidance that is blank after trimming makes the whole branch do nothing.
                    String string = StringUtils.trim(str6).toString();
                    if (!StringUtils.isBlank(string)) {
                        String str8 = sessionMessagesViewModel.sessionId;
                        // Without a session id, nothing is sent and no indicator changes.
                        if (str8 != null) {
                            // A non-blank subagent id gives '/steer ' followed by the id, a space
                            // and the text, for example '/steer a1 stop'; otherwise the command is
                            // '/steer ' followed by the text alone.
                            String str9 = str7 != null && !StringUtils.isBlank(str7) ? HashUtilsKt.joinParts("/steer ", str7, " ", string) : "/steer ".concat(string);
                            // The request is launched as a coroutine and is not awaited, so the
                            // indicator update below runs without waiting for its result.
                            Coroutines.launch(Coroutines.scopeOf(sessionMessagesViewModel), sessionMessagesViewModel.scope, new SteerRequest(sessionMessagesViewModel, str8, str9, null, 0), 2);
                            // Indicators are updated in the view model's chatState flow, unlike
                            // cases 2 and 3, which update the streamer's flow.
                            MutableStateFlow mutableStateFlow4 = sessionMessagesViewModel.chatState;
                            Object expected;
                            ChatUiState chatUiState;
                            ArrayList arrayList;
                            do {
                                Object value4;
                                expected = value4 = mutableStateFlow4.getValue();
                                chatUiState = (ChatUiState) value4;
                                Iterable iterable = (Iterable) chatUiState.subagentIndicators;
                                // Each pass of the retry loop rebuilds the indicator list from the
                                // freshly read state, so a retry never reuses items from a stale
                                // read.
                                arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                                for (SubagentItem subagentItem2 : (Iterable<SubagentItem>) iterable) {
                                    // An item matches when its id equals the steered id and either
                                    // its parent equals the steered item's parent or the id is
                                    // non-null. With a null id, only null-id items that share the
                                    // parent match.
                                    if (EqualityKt.equalsNullable(subagentItem2.id, str7) && (EqualityKt.equalsNullable(subagentItem2.parent, subagentItem.parent) || str7 != null)) {
                                        // Matching items are copied with 'steered' and a log list
                                        // that has a course-correction entry appended, keeping
                                        // only the last 30 entries, so an item that already has 30
                                        // logs drops its oldest.
                                        subagentItem2 = SubagentItem.copy(subagentItem2, null, null, "steered", null,
                                                CollectionJoiner.takeLast(30,
                                                CollectionJoiner.plus((Collection) subagentItem2.logs,
                                                new LogEntry(StringConcat.concat("Course correction: \"", string, "\""), 5, false))), null,
                                                null, 0L, 3807);
                                    }
                                    // Items that do not match are added unchanged, so the list
                                    // keeps its order.
                                    arrayList.add(subagentItem2);
                                }
                            } while (!mutableStateFlow4.compareAndSet(expected,
                                    ChatUiState.copyWithDefaults(chatUiState, null, null, null, null, null, false, false, false, null, null, false,
                                    false, false, false, null, null, null, null, null, null, null, null, null, null,
                                    null, null, null, null, false, false, 0, false, false, false, false, false, null,
                                    null, false, false, null, null, false, null, null, null, null, null, null, false,
                                    false, null, null, null, null, null, false, null, null, null, null, null, null, 0L,
                                    null, arrayList, null, null, null, false, null, false, null, -1, -1, 8159)));
                        }
                    }
                    return unit;
                }
            case 7:
                {
                    RpcRequest rpcRequest = (RpcRequest) obj;
                    ComposeValue composeValue = (ComposeValue) obj2;
                    rpcRequest.getClass();
                    // Runs the RPC request through the connection manager on the IO dispatcher and
                    // passes the callback value along.
                    EventTracker connectionManager = sessionMessagesViewModel.connectionManager;
                    TaskDispatcher dispatcher = AppDispatchers.IO;
                    connectionManager.getClass();
                    EventTracker.callRpc(dispatcher, rpcRequest, composeValue);
                    return unit;
                }
            case 8:
                {
                    String str10 = (String) obj;
                    String str11 = (String) obj2;
                    str10.getClass();
                    str11.getClass();
                    // Stores the pair through the view model's putSessionValue; cases 9, 11 and 13
                    // do the same.
                    sessionMessagesViewModel.putSessionValue(str10, str11);
                    return unit;
                }
            case 9:
                {
                    String str12 = (String) obj;
                    String str13 = (String) obj2;
                    str12.getClass();
                    str13.getClass();
                    sessionMessagesViewModel.putSessionValue(str12, str13);
                    return unit;
                }
            case 10:
                {
                    String str14 = (String) obj;
                    ResponsePayload payload = (ResponsePayload) obj2;
                    str14.getClass();
                    payload.getClass();
                    sessionMessagesViewModel.connectionManager.getClass();
                    // Passes the payload first and the string second, the reverse of the order
                    // invoke receives them; case 12 and the default branch do the same.
                    EventTracker.sendResponse(payload, str14);
                    return unit;
                }
            case 11:
                {
                    String str15 = (String) obj;
                    String str16 = (String) obj2;
                    str15.getClass();
                    str16.getClass();
                    sessionMessagesViewModel.putSessionValue(str15, str16);
                    return unit;
                }
            case 12:
                {
                    String str17 = (String) obj;
                    ResponsePayload payload2 = (ResponsePayload) obj2;
                    str17.getClass();
                    payload2.getClass();
                    sessionMessagesViewModel.connectionManager.getClass();
                    EventTracker.sendResponse(payload2, str17);
                    return unit;
                }
            case 13:
                {
                    String str18 = (String) obj;
                    String str19 = (String) obj2;
                    str18.getClass();
                    str19.getClass();
                    sessionMessagesViewModel.putSessionValue(str18, str19);
                    return unit;
                }
            default:
                {
                    String str20 = (String) obj;
                    ResponsePayload payload3 = (ResponsePayload) obj2;
                    str20.getClass();
                    payload3.getClass();
                    sessionMessagesViewModel.connectionManager.getClass();
                    EventTracker.sendResponse(payload3, str20);
                    return unit;
                }
        }
    }
}

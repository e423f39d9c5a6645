/*
 * Runs one of thirty small suspendable actions, chosen by kind, against a single target object
 * held by the instance. create makes a fresh instance with the same kind and target. invoke calls
 * create and then calls invokeSuspend with UnitValue. invokeSuspend does the work for that kind.
 * Most kinds reset a view model's state through a compareAndSet retry loop and then start a
 * reload, while the others call one method on the target. Only kinds 10, 21 and 25 pass
 * invokeSuspend's result back from invoke, and every other kind returns UnitValue.
 */
package unnamed;

import android.content.Context;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;

import com.m57.hermescontrol.AiturkPairScreen;
import com.m57.hermescontrol.MainActivity;

import java.io.IOException;
import java.util.List;

public final class ActionCoroutine3 extends SuspendBody implements BinaryFunction {
    /**
     * Selects the action. create and invokeSuspend both switch on it, and any value outside 0 to
     * 28 falls to the default branch.
     */
    public final int kind;
    /**
     * Object the action works on. Its runtime type must match the type that create casts it to for
     * this kind, or create throws ClassCastException.
     */
    public final Object target;

    /**
     * Parameters come in (target, continuation, kind) order. The continuation goes to the
     * superclass together with the constant 2.
     */
    public ActionCoroutine3(Object obj, ContinuationHandle continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.target = obj;
    }

    /**
     * Builds a new instance for the given continuation that reuses this.target and the same kind;
     * the obj argument is never read. The default branch always produces kind 29. For example, an
     * instance built with kind 35 yields a kind 29 copy whose target must be a DefaultsViewModel.
     */
    @Override
    public final ContinuationHandle create(ContinuationHandle continuation, Object obj) {
        // Each branch casts target to the type expected for that kind. For example, kind 5 expects
        // a List of CacheEntry objects, which invokeSuspend later iterates.
        switch (this.kind) {
            case 0:
                return new ActionCoroutine3((AchievementsViewModel) this.target, continuation, 0);
            case 1:
                return new ActionCoroutine3((ComposeProvider) this.target, continuation, 1);
            case 2:
                return new ActionCoroutine3((ConnectionWatcher) this.target, continuation, 2);
            case 3:
                return new ActionCoroutine3((ServiceController) this.target, continuation, 3);
            case 4:
                return new ActionCoroutine3((Scheduler) this.target, continuation, 4);
            case 5:
                return new ActionCoroutine3((List) this.target, continuation, 5);
            case 6:
                return new ActionCoroutine3((TicketClient) this.target, continuation, 6);
            case 7:
                return new ActionCoroutine3((Transport) this.target, continuation, 7);
            case 8:
                return new ActionCoroutine3((SessionStore) this.target, continuation, 8);
            case 9:
                return new ActionCoroutine3((MessagesViewModel) this.target, continuation, 9);
            case 10:
                return new ActionCoroutine3((StreamSession) this.target, continuation, 10);
            case 11:
                return new ActionCoroutine3((ProvidersViewModel) this.target, continuation, 11);
            case 12:
                return new ActionCoroutine3((SearchViewModel) this.target, continuation, 12);
            case 13:
                return new ActionCoroutine3((ServerManager) this.target, continuation, 13);
            case 14:
                return new ActionCoroutine3((ServerViewModel) this.target, continuation, 14);
            case 15:
                return new ActionCoroutine3((SkillsViewModel) this.target, continuation, 15);
            case 16:
                return new ActionCoroutine3((MainActivity) this.target, continuation, 16);
            case 17:
                return new ActionCoroutine3((McpServersViewModel) this.target, continuation, 17);
            case 18:
                return new ActionCoroutine3((ScreenNavigator) this.target, continuation, 18);
            case 19:
                return new ActionCoroutine3((AuthManager) this.target, continuation, 19);
            case 20:
                return new ActionCoroutine3((ContactsViewModel) this.target, continuation, 20);
            case 21:
                return new ActionCoroutine3((TextClassifierHolder) this.target, continuation, 21);
            case 22:
                return new ActionCoroutine3((PluginViewModel) this.target, continuation, 22);
            case 23:
                return new ActionCoroutine3((ProfilesViewModel) this.target, continuation, 23);
            case 24:
                return new ActionCoroutine3((ModelPickerViewModel) this.target, continuation, 24);
            case 25:
                return new ActionCoroutine3((SourceFlow) this.target, continuation, 25);
            case 26:
                return new ActionCoroutine3((SessionListViewModel) this.target, continuation, 26);
            case 27:
                return new ActionCoroutine3((AutomationsViewModel) this.target, continuation, 27);
            case 28:
                return new ActionCoroutine3((StateHolder) this.target, continuation, 28);
            default:
                return new ActionCoroutine3((DefaultsViewModel) this.target, continuation, 29);
        }
    }

    /**
     * Casts scope to TaskScope (SourceFlow for kind 25) and continuation to ContinuationHandle
     * before calling create. A scope of the wrong type therefore throws even though create ignores
     * it. The new instance's invokeSuspend runs with UnitValue, and for most kinds its result is
     * dropped.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        UnitValue unit = UnitValue.INSTANCE;
        // Stays null unless one of the kinds that break out of the switch stores a result below.
        Object objInvokeSuspend = null;
        switch (this.kind) {
            case 0:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 1:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 2:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 3:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 4:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 5:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 6:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 7:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 8:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 9:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            // Kind 10 keeps invokeSuspend's result instead of returning UnitValue straight away.
            // Its body itself ends by returning UnitValue.
            case 10:
                objInvokeSuspend = ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                break;
            case 11:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 12:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 13:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 14:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 15:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 16:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 17:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 18:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 19:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 20:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            // Kind 21's result is the TextClassifier session built in invokeSuspend, or null when
            // the view kind is unsupported. Either way it goes back to the caller.
            case 21:
                objInvokeSuspend = ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                break;
            case 22:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 23:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 24:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            // Kind 25 casts scope to SourceFlow rather than TaskScope, and its result is the
            // target SourceFlow itself.
            case 25:
                objInvokeSuspend = ((ActionCoroutine3) create((ContinuationHandle) continuation, (SourceFlow) scope)).invokeSuspend(unit);
                break;
            case 26:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 27:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            case 28:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
            default:
                ((ActionCoroutine3) create((ContinuationHandle) continuation, (TaskScope) scope)).invokeSuspend(unit);
                return unit;
        }
        // Reached only by kinds 10, 21 and 25.
        return objInvokeSuspend;
    }

    /**
     * Every branch first passes the incoming result to Results.throwOnFailure before touching the
     * target. Branches that update a StateCell read the current value, build a copy and retry
     * while compareAndSet returns false. If another writer changed the value between the read and
     * the write, it is read again rather than overwritten.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        UnitValue unit = UnitValue.INSTANCE;
        switch (this.kind) {
            case 0:
                Results.throwOnFailure(obj);
                AchievementsViewModel achievementsViewModel = (AchievementsViewModel) this.target;
                // Kind 0 resets the achievements state, then reloads and launches a follow-up
                // task.
                StateCell mutableStateFlow = achievementsViewModel._state;
                while (true) {
                    Object obj2 = mutableStateFlow.getValue();
                    // On success the loop ends. On failure obj2 was stale, and the next pass reads
                    // the value again.
                    if (mutableStateFlow.compareAndSet(obj2, AchievementsUiState.copy((AchievementsUiState) obj2, false, EmptyListValue.INSTANCE, 0, 0, 0, 0, false, null, null, null, null, null, 0, EmptyListValue.INSTANCE, EmptyListValue.INSTANCE, null, null, false, false, null, 1023680))) {
                        break;
                    }
                }
                // Runs only after the reset has been stored. A separate AchievementsTask is then
                // launched in the view model's own scope.
                achievementsViewModel.load(false);
                ScopeLauncher.launch(ScopeLauncher.scopeOf(achievementsViewModel), null, new AchievementsTask(0, null, achievementsViewModel), 3);
                return unit;
            case 1:
                Results.throwOnFailure(obj);
                // Kind 1 navigates to AiturkPairScreen only when the provider's current value is a
                // non-null String. A null value does nothing.
                if (((String) ((ComposeProvider) this.target).getValue()) != null) {
                    Navigator navigator = NavigationHolder.navigator;
                    NavigationHolder.navigate(AiturkPairScreen.INSTANCE);
                }
                return unit;
            case 2:
                // Kind 2 runs the watcher once. Kinds 3 and 8 pass false to their targets, kind 4
                // flushes the scheduler and kind 7 closes the transport.
                Results.throwOnFailure(obj);
                ((ConnectionWatcher) this.target).runOnce();
                return unit;
            case 3:
                Results.throwOnFailure(obj);
                ((ServiceController) this.target).setActive(false);
                return unit;
            case 4:
                Results.throwOnFailure(obj);
                ((Scheduler) this.target).flush();
                return unit;
            case 5:
                Results.throwOnFailure(obj);
                // Kind 5 deletes the backing file of every cache entry in the target list. An
                // empty list does nothing.
                for (CacheEntry cacheEntry : (List<CacheEntry>) this.target) {
                    cacheEntry.file.delete();
                }
                return unit;
            case 6:
                // Kind 6 reports this fixed message through the ticket client and does nothing
                // else.
                Results.throwOnFailure(obj);
                ((TicketClient) this.target).reportError("Invalid ticket returned from server");
                return unit;
            case 7:
                Results.throwOnFailure(obj);
                ((Transport) this.target).close();
                return unit;
            case 8:
                Results.throwOnFailure(obj);
                ((SessionStore) this.target).setEnabled(false);
                return unit;
            case 9:
                Results.throwOnFailure(obj);
                // Kind 9 clears the messages state and swaps in a new MessageFilter built from
                // constructor arguments, not from the old filter. Only after that is the loading
                // flag cleared.
                MessagesViewModel messagesViewModel = (MessagesViewModel) this.target;
                StateCell mutableStateFlow2 = messagesViewModel._state;
                while (true) {
                    Object value = mutableStateFlow2.getValue();
                    if (mutableStateFlow2.compareAndSet(value, MessagesUiState.copy((MessagesUiState) value, false, EmptyListValue.INSTANCE, null, null, null, new MessageFilter(false, null, null, null, null, null, null, null, null, null, null, null, null, false, false, false, null, null, null, 67108863), 8))) {
                        break;
                    }
                }
                // Called after the loop has stored the new state, so the flag change follows the
                // cleared list.
                messagesViewModel.setLoading(false);
                return unit;
            case 10:
                Results.throwOnFailure(obj);
                // Kind 10 works on the stream session while holding its lock. The checks and both
                // steps below therefore run as one unit with respect to any other code that
                // synchronizes on that lock.
                StreamSession streamSession = (StreamSession) this.target;
                synchronized (streamSession.lock) {
                    // Nothing runs unless the session is active and not yet stopped. Otherwise the
                    // action returns UnitValue and leaves the session as it was.
                    if (streamSession.active && !streamSession.stopped) {
                        try {
                            // lets the IOException handler compile; the callee does not declare it
                            if (false) {
                                throw (IOException) null;
                            }
                            // A failure to open is recorded in primaryFailed, but it does not stop
                            // the retry step below from running.
                            streamSession.openStream();
                        } catch (IOException unused) {
                            streamSession.primaryFailed = true;
                        }
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            // A retry is scheduled only once the delay has reached 2000. For
                            // example, 1999 skips it, while 2000 or more schedules it.
                            if (streamSession.retryDelayMs >= 2000) {
                                streamSession.scheduleRetry();
                            }
                        } catch (IOException unused2) {
                            // A failed retry sets secondaryFailed and replaces the session's
                            // writer with an Encoder over an EmptySink.
                            streamSession.secondaryFailed = true;
                            streamSession.writer = new Encoder(new EmptySink());
                        }
                    }
                }
                return unit;
            case 11:
                Results.throwOnFailure(obj);
                ProvidersViewModel providersViewModel = (ProvidersViewModel) this.target;
                // Kind 11 resets the providers state, clearing both text fields to empty strings,
                // then refreshes the provider list.
                StateCell mutableStateFlow3 = providersViewModel._state;
                while (true) {
                    Object value2 = mutableStateFlow3.getValue();
                    if (mutableStateFlow3.compareAndSet(value2, ProviderUiState.copy((ProviderUiState) value2, "", null, EmptyListValue.INSTANCE, EmptyListValue.INSTANCE, false, null, EmptySetValue.INSTANCE, false, "", false, null, null, null, 4096))) {
                        break;
                    }
                }
                ProvidersViewModel.refreshProviders(providersViewModel, null, 3);
                return unit;
            case 12:
                Results.throwOnFailure(obj);
                SearchViewModel searchViewModel = (SearchViewModel) this.target;
                // Kinds 12, 14, 15, 17, 22, 23, 24, 27 and the default return from inside their
                // loops once compareAndSet succeeds. Their follow-up call therefore runs exactly
                // once, after the new state is stored.
                StateCell mutableStateFlow4 = searchViewModel._state;
                while (true) {
                    Object value3 = mutableStateFlow4.getValue();
                    if (mutableStateFlow4.compareAndSet(value3, SearchUiState.copy((SearchUiState) value3, false, false, null, null, null, 18))) {
                        searchViewModel.setLoading(false);
                        return unit;
                    }
                }
            case 13:
                // Kind 13 refreshes the server manager. Kind 16 recreates the activity, and kind
                // 19 refreshes the auth manager with false.
                Results.throwOnFailure(obj);
                ((ServerManager) this.target).refresh();
                return unit;
            case 14:
                Results.throwOnFailure(obj);
                ServerViewModel serverViewModel = (ServerViewModel) this.target;
                // Kind 14 clears the lists and maps in the server state, then reloads the servers.
                StateCell mutableStateFlow5 = serverViewModel._state;
                while (true) {
                    Object value4 = mutableStateFlow5.getValue();
                    ServerUiState serverUiState = (ServerUiState) value4;
                    if (mutableStateFlow5.compareAndSet(value4, ServerUiState.copy(serverUiState, false, EmptyListValue.INSTANCE, EmptyMapValue.INSTANCE, null, null, false, false, null, null, false, false, null, null, 6136))) {
                        serverViewModel.loadServers(false);
                        return unit;
                    }
                }
            case 15:
                Results.throwOnFailure(obj);
                SkillsViewModel skillsViewModel = (SkillsViewModel) this.target;
                StateCell mutableStateFlow6 = skillsViewModel._state;
                while (true) {
                    Object value5 = mutableStateFlow6.getValue();
                    if (mutableStateFlow6.compareAndSet(value5, SkillsUiState.copy((SkillsUiState) value5, false, EmptyListValue.INSTANCE, null, null, 24))) {
                        skillsViewModel.load(false);
                        return unit;
                    }
                }
            case 16:
                Results.throwOnFailure(obj);
                ((MainActivity) this.target).recreate();
                return unit;
            case 17:
                Results.throwOnFailure(obj);
                McpServersViewModel mcpServersViewModel = (McpServersViewModel) this.target;
                // Kind 17 resets the McpServers state, emptying its list, map and set, then
                // refreshes the servers.
                StateCell mutableStateFlow7 = mcpServersViewModel._state;
                while (true) {
                    Object value6 = mutableStateFlow7.getValue();
                    if (mutableStateFlow7.compareAndSet(value6, McpServersUiState.copy((McpServersUiState) value6, null, false, EmptyListValue.INSTANCE, null, null, false, null, null, null, null, null, null, null, false, false, null, false, EmptyMapValue.INSTANCE, EmptySetValue.INSTANCE, false, null, null, null, null, null, false, null, null, null, null, 535953393))) {
                        mcpServersViewModel.refreshServers(false);
                        return unit;
                    }
                }
            case 18:
                Results.throwOnFailure(obj);
                ScreenNavigator.invokeDefault((ScreenNavigator) this.target, 3);
                return unit;
            case 19:
                Results.throwOnFailure(obj);
                ((AuthManager) this.target).refresh(false);
                return unit;
            case 20:
                Results.throwOnFailure(obj);
                // Kind 20 resets the contacts state and loads the contacts only once the reset has
                // been stored.
                ContactsViewModel contactsViewModel = (ContactsViewModel) this.target;
                StateCell mutableStateFlow8 = contactsViewModel._state;
                while (true) {
                    Object value7 = mutableStateFlow8.getValue();
                    if (mutableStateFlow8.compareAndSet(value7, ContactsUiState.copy((ContactsUiState) value7, false, null, null, null, null, 8))) {
                        break;
                    }
                }
                contactsViewModel.load(false);
                return unit;
            case 21:
                Results.throwOnFailure(obj);
                // Kind 21 creates a text classification session from the holder's context and
                // stores it on the holder.
                TextClassifierHolder textClassifierHolder = (TextClassifierHolder) this.target;
                Context context = textClassifierHolder.context;
                ViewKind viewKind = textClassifierHolder.type;
                TextClassificationManager systemService = context.getSystemService(TextClassificationManager.class);
                // Ordinal 0 maps to the widget type "edittext" and ordinal 1 maps to "textview".
                // Any other ordinal calls BackgroundJob.fail and returns null, with no session
                // created or stored.
                int ordinal = viewKind.ordinal();
                String str;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        BackgroundJob.fail();
                        return null;
                    }
                    str = "textview";
                } else {
                    str = "edittext";
                }
                // SessionConfigs.prepare runs before SessionConfigs.create. The session is built
                // from the app's package name and the chosen widget type.
                SessionConfigs.prepare();
                TextClassifier classifier = systemService.createTextClassificationSession(SessionConfigs.create(context.getPackageName(), str).build());
                // The holder keeps the session, and the same object is returned; invoke passes it
                // back for kind 21.
                textClassifierHolder.classifier = classifier;
                return classifier;
            case 22:
                Results.throwOnFailure(obj);
                PluginViewModel pluginViewModel = (PluginViewModel) this.target;
                // Kind 22 counts one more pending load before resetting the plugin state. This
                // branch never decrements the counter.
                pluginViewModel.pendingLoads++;
                StateCell mutableStateFlow9 = pluginViewModel._state;
                while (true) {
                    Object value8 = mutableStateFlow9.getValue();
                    PluginUiState pluginUiState = (PluginUiState) value8;
                    if (mutableStateFlow9.compareAndSet(value8, PluginUiState.copy(pluginUiState, null, false, EmptyListValue.INSTANCE, EmptyListValue.INSTANCE, null, null, null, false, false, false, "", EmptyListValue.INSTANCE, "compressor", EmptyListValue.INSTANCE, false, null, null, null, null, false, null, EmptyMapValue.INSTANCE, false, null, false, null, null, null, null, 1061684193))) {
                        pluginViewModel.load(false);
                        return unit;
                    }
                }
            case 23:
                Results.throwOnFailure(obj);
                ProfilesViewModel profilesViewModel = (ProfilesViewModel) this.target;
                StateCell mutableStateFlow10 = profilesViewModel._state;
                while (true) {
                    Object value9 = mutableStateFlow10.getValue();
                    if (mutableStateFlow10.compareAndSet(value9, ProfilesUiState.copy((ProfilesUiState) value9, false, EmptyListValue.INSTANCE, null, EmptyListValue.INSTANCE, null, false, null, null, false, null, false, null, false, EmptyListValue.INSTANCE, EmptyListValue.INSTANCE, false, EmptyListValue.INSTANCE, EmptyListValue.INSTANCE, false, 896))) {
                        profilesViewModel.load(false);
                        return unit;
                    }
                }
            case 24:
                Results.throwOnFailure(obj);
                ModelPickerViewModel modelPickerViewModel = (ModelPickerViewModel) this.target;
                // Kind 24 cancels the view model's current job, if there is one, before the reset.
                // The job field itself is left as it is.
                RunningJob job = modelPickerViewModel.job;
                if (job != null) {
                    job.cancel(null);
                }
                StateCell mutableStateFlow11 = modelPickerViewModel._state;
                while (true) {
                    Object value10 = mutableStateFlow11.getValue();
                    // The reset also puts the request status back to RequestStatus.IDLE, and only
                    // then are the models loaded.
                    if (mutableStateFlow11.compareAndSet(value10, ModelPickerUiState.copy((ModelPickerUiState) value10, false, EmptyListValue.INSTANCE, null, null, null, RequestStatus.IDLE, null, null, null, null, null, null, null, null, 12184))) {
                        modelPickerViewModel.load(false);
                        return unit;
                    }
                }
            case 25:
                Results.throwOnFailure(obj);
                // Kind 25 does no work beyond the failure check and hands back its target
                // SourceFlow.
                return (SourceFlow) this.target;
            case 26:
                // Kind 26 reloads the session list, and kind 28 starts the state holder.
                Results.throwOnFailure(obj);
                ((SessionListViewModel) this.target).loadSessions(false);
                return unit;
            case 27:
                Results.throwOnFailure(obj);
                AutomationsViewModel automationsViewModel = (AutomationsViewModel) this.target;
                // Kind 27 resets the automations state and then loads the automations.
                StateCell mutableStateFlow12 = automationsViewModel._state;
                while (true) {
                    Object value11 = mutableStateFlow12.getValue();
                    if (mutableStateFlow12.compareAndSet(value11, AutomationsUiState.copy((AutomationsUiState) value11, false, EmptyListValue.INSTANCE, null, null, false, null, null, false, false, null, null, null, false, null, null, null, false, null, null, null, false, null, null, null, false, null, false, null, false, null, null, 1073741320, 2))) {
                        automationsViewModel.load(false);
                        return unit;
                    }
                }
            case 28:
                Results.throwOnFailure(obj);
                ((StateHolder) this.target).start();
                return unit;
            // Handles any kind not matched above, which create turns into 29. It resets the
            // defaults state and then reloads the default.
            default:
                Results.throwOnFailure(obj);
                DefaultsViewModel defaultsViewModel = (DefaultsViewModel) this.target;
                StateCell mutableStateFlow13 = defaultsViewModel._state;
                while (true) {
                    Object value12 = mutableStateFlow13.getValue();
                    if (mutableStateFlow13.compareAndSet(value12, DefaultsUiState.copy((DefaultsUiState) value12, false, EmptyListValue.INSTANCE, null, null, 8))) {
                        defaultsViewModel.loadDefault(false);
                        return unit;
                    }
                }
        }
    }
}

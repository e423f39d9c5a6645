/*
 * Routes a one-argument callback to one of many view-model actions, chosen by the integer id fixed
 * at construction. invoke casts the inherited receiver and the argument to the types its branch
 * expects. Most branches then swap a copy of the receiver's MutableStateFlow state in a
 * read-copy-compareAndSet retry loop, and most SettingsViewModel branches also save the new value
 * through AppSettings' store. Branch 8 instead looks up a model descriptor, branch 9 restarts
 * update syncing under a shared lock, and the default branch drives the marketplace search job.
 */
package unnamed;

import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.data.model.VaultSource;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements Function1Callback so one instance can be handed wherever a one-argument callback is
 * expected; what a call does depends on id and on the receiver it was built with.
 */
public final class ActionDispatcher extends BoundFunctionReference implements Function1Callback {
    /**
     * Branch selector read by invoke on every call; being final, an instance never changes branch.
     * Values 0 to 28 have their own case, and any other value falls through to the marketplace
     * search branch.
     */
    public final int id;

    /**
     * The first seven arguments go unchanged to BoundFunctionReference, whose receiver field
     * invoke later casts; only i4 becomes id. The id must be paired with a receiver of the
     * matching type, e.g. id 4 with a ProfilesViewModel, or the first invoke throws
     * ClassCastException.
     */
    public ActionDispatcher(int i, Object obj, Class cls, String str, String str2, int i2, int i3, int i4) {
        super(i, obj, cls, str, str2, i2, i3);
        this.id = i4;
    }

    /**
     * Handles id 26. Calling getClass on the cast argument and on the receiver throws
     * NullPointerException for null before any state changes. The text then goes into the 26th
     * copy argument of SettingsUiState and is saved to the store.
     */
    private final Object updateSettingsText(Object obj) {
        String text = (String) obj;
        text.getClass();

        SettingsViewModel settingsViewModel = (SettingsViewModel) this.receiver;
        settingsViewModel.getClass();

        MutableStateFlow settingsState = settingsViewModel.settingsState;
        Object settingsCurrent;
        Object settingsUpdated;
        // If another writer replaces the state between getValue and compareAndSet, the swap fails
        // and the copy is rebuilt from the newer value, so that writer's change is not overwritten
        // by a stale copy.
        do {
            settingsCurrent = settingsState.getValue();
            settingsUpdated = SettingsUiState.copy(
                    (SettingsUiState) settingsCurrent, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, text, false, null, null, null, null, null, false, null, null, -33555457, 15);
        } while (!settingsState.compareAndSet(settingsCurrent, settingsUpdated));

        // Saving happens only after the in-memory swap has succeeded, so settingsState already
        // holds the new text even if save is slow or throws.
        AppSettings appSettings = AppSettings.INSTANCE;
        AppSettings.getStore().save(new StringSettingUpdate(text, 3));
        return Unit.INSTANCE;
    }

    /**
     * Handles id 28: stores the text in the marketplace state only. Unlike the default branch, it
     * neither cancels nor launches a search job.
     */
    private final Object updateMarketplaceText(Object obj) {
        String text = (String) obj;
        text.getClass();

        SkillsMarketplaceViewModel skillsMarketplaceViewModel = (SkillsMarketplaceViewModel) this.receiver;
        skillsMarketplaceViewModel.getClass();

        MutableStateFlow mutableStateFlow = skillsMarketplaceViewModel.state;
        Object value;
        Object copy;
        do {
            value = mutableStateFlow.getValue();
            copy = SkillsMarketplaceUiState.copy(
                    (SkillsMarketplaceUiState) value, false, null, null, null, false, null, null, false, false, null, text, null, false, null, null, null, false, null, null, null, false, null, null, null, false, null, false, null, false, null, null, -1025, 3);
        } while (!mutableStateFlow.compareAndSet(value, copy));
        return Unit.INSTANCE;
    }

    /**
     * Every branch except 8 returns Unit.INSTANCE; branch 8 returns the chosen ModelDescriptor or
     * null. The argument's runtime type must fit the branch, String for text branches and Boolean,
     * Number, EndpointUrl or a setting value elsewhere, or the cast throws ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            // Search query: this branch only writes the text into SearchUiState through the retry
            // loop. No search is started from here.
            case 0: {
                String query = (String) obj;
                query.getClass();

                SearchViewModel searchViewModel = (SearchViewModel) this.receiver;
                searchViewModel.getClass();

                MutableStateFlow mutableStateFlow = searchViewModel.state;
                Object value;
                Object copy;
                do {
                    value = mutableStateFlow.getValue();
                    copy = SearchUiState.copy(
                            (SearchUiState) value, false, null, null, null, query, false, false, null, null, false, false, null, null, 8175);
                } while (!mutableStateFlow.compareAndSet(value, copy));
                return Unit.INSTANCE;
            }

            // After the null check, it hands the text to McpServersViewModel.onInputChanged and
            // leaves all state handling to that method.
            case 1: {
                String text = (String) obj;
                text.getClass();
                ((McpServersViewModel) this.receiver).onInputChanged(text);
                return Unit.INSTANCE;
            }

            // Branches 2 and 3 both write PluginUiState but place their string in different copy
            // positions, so each updates its own field. Here the string is the argument just
            // before the last nullable slot.
            case 2: {
                String strValue2 = (String) obj;
                strValue2.getClass();

                PluginViewModel pluginViewModel = (PluginViewModel) this.receiver;
                pluginViewModel.getClass();

                MutableStateFlow pluginState = pluginViewModel.state;
                Object pluginCurrent;
                Object pluginUpdated;
                do {
                    pluginCurrent = pluginState.getValue();
                    pluginUpdated = PluginUiState.copy(
                            (PluginUiState) pluginCurrent, null, false, null, null, null, null, null, false, false, false, null, null, null, null, false, null, null, null, null, false, null, null, false, null, false, null, null, strValue2, null, 805306367);
                } while (!pluginState.compareAndSet(pluginCurrent, pluginUpdated));
                return Unit.INSTANCE;
            }

            // Second plugin text field. Its string is the last value argument of copy, one
            // position after branch 2's string.
            case 3: {
                String strValue3 = (String) obj;

                MutableStateFlow pluginState2 = ((PluginViewModel) this.receiver).state;
                Object pluginCurrent2;
                Object pluginUpdated2;
                do {
                    pluginCurrent2 = pluginState2.getValue();
                    pluginUpdated2 = PluginUiState.copy(
                            (PluginUiState) pluginCurrent2, null, false, null, null, null, null, null, false, false, false, null, null, null, null, false, null, null, null, null, false, null, null, false, null, false, null, null, null, strValue3, 536870911);
                } while (!pluginState2.compareAndSet(pluginCurrent2, pluginUpdated2));
                return Unit.INSTANCE;
            }

            // Profiles query: the receiver and the string are null-checked before anything else
            // runs.
            case 4: {
                String query2 = (String) obj;
                query2.getClass();

                ProfilesViewModel profilesViewModel = (ProfilesViewModel) this.receiver;
                profilesViewModel.getClass();

                // A blank query returns at once and leaves the state and any running refresh
                // untouched. For example, a query of only spaces does nothing, while "ab" first
                // sets a boolean in ProfilesUiState to true and then starts ProfilesRefresh.
                if (StringJoiner.isBlank(query2)) {
                    return Unit.INSTANCE;
                }

                MutableStateFlow profilesState = profilesViewModel.profilesState;
                Object profilesCurrent;
                Object profilesUpdated;
                do {
                    profilesCurrent = profilesState.getValue();
                    profilesUpdated = ProfilesUiState.copy(
                            (ProfilesUiState) profilesCurrent, false, null, null, null, null, false, null, null, false, null, false, null, false, null, null, false, null, null, true, 262143);
                } while (!profilesState.compareAndSet(profilesCurrent, profilesUpdated));

                // The state swap is published before the coroutine is launched, so the boolean is
                // already true whenever ProfilesRefresh begins running in the view model's scope.
                CoroutineBuilders.launch(CoroutineBuilders.scopeOf(profilesViewModel), null,
                        new ProfilesRefresh(profilesViewModel, query2, null, 4), 3);
                return Unit.INSTANCE;
            }

            // Provider text input: only the ProviderUiState copy changes, and nothing is saved to
            // AppSettings.
            case 5: {
                String strValue4 = (String) obj;
                strValue4.getClass();

                ProviderViewModel providerViewModel = (ProviderViewModel) this.receiver;
                providerViewModel.getClass();

                MutableStateFlow providerState = providerViewModel.state;
                Object providerCurrent;
                Object providerUpdated;
                do {
                    providerCurrent = providerState.getValue();
                    providerUpdated = ProviderUiState.copy(
                            (ProviderUiState) providerCurrent, false, null, null, null, null, null, null, null, null, null, strValue4, null, null, null, 15359);
                } while (!providerState.compareAndSet(providerCurrent, providerUpdated));
                return Unit.INSTANCE;
            }

            // Branches 6 and 7 both write McpServersUiState, but their strings sit in adjacent
            // copy positions, so each updates its own field. Branch 6 uses the earlier of the two
            // positions.
            case 6: {
                String strValue = (String) obj;
                strValue.getClass();

                McpServersViewModel mcpServersViewModel = (McpServersViewModel) this.receiver;
                mcpServersViewModel.getClass();

                MutableStateFlow serverState = mcpServersViewModel.state;
                Object serverCurrent;
                Object serverUpdated;
                do {
                    serverCurrent = serverState.getValue();
                    serverUpdated = McpServersUiState.copy(
                            (McpServersUiState) serverCurrent, null, false, null, null, null, false, null, null, null, null, null, null, null, false, false, null, false, null, null, false, null, strValue, null, null, null, false, null, null, null, null, 1071644671);
                } while (!serverState.compareAndSet(serverCurrent, serverUpdated));
                return Unit.INSTANCE;
            }

            case 7: {
                String strValue5 = (String) obj;
                strValue5.getClass();

                McpServersViewModel mcpServersViewModel2 = (McpServersViewModel) this.receiver;
                mcpServersViewModel2.getClass();

                MutableStateFlow mcpState = mcpServersViewModel2.state;
                Object mcpCurrent;
                Object mcpUpdated;
                do {
                    mcpCurrent = mcpState.getValue();
                    mcpUpdated = McpServersUiState.copy(
                            (McpServersUiState) mcpCurrent, null, false, null, null, null, false, null, null, null, null, null, null, null, false, false, null, false, null, null, false, null, null, strValue5, null, null, false, null, null, null, null, 1069547519);
                } while (!mcpState.compareAndSet(mcpCurrent, mcpUpdated));
                return Unit.INSTANCE;
            }

            // Model lookup for an endpoint. The receiver is only null-checked, because the list
            // read below is the static ModelRegistry.models. Every descriptor whose matches
            // accepts the URL is collected in registry order.
            case 8: {
                EndpointUrl endpointUrl = (EndpointUrl) obj;
                endpointUrl.getClass();

                ModelRegistry modelRegistry = (ModelRegistry) this.receiver;
                modelRegistry.getClass();

                Iterable modelList = (Iterable) ModelRegistry.models;

                ArrayList filtered = new ArrayList<>();
                for (Object candidate : modelList) {
                    boolean matches = ((ModelDescriptor) candidate).matches(endpointUrl);
                    if (matches) {
                        filtered.add(candidate);
                    }
                }

                Iterator iterator = filtered.iterator();

                // Picks the matching model with the longest name.
                if (iterator.hasNext()) {
                    // The first match is the starting best. A later match replaces it only if its
                    // name is strictly longer, so ties keep the earlier one: matches named "ab",
                    // "cd", "abc" give "abc", and "ab" then "cd" give "ab". With no match the
                    // branch returns null, which callers must handle.
                    ModelDescriptor best = (ModelDescriptor) iterator.next();

                    int bestLength = best.info.name().length();
                    while (iterator.hasNext()) {
                        ModelDescriptor candidate2 = (ModelDescriptor) iterator.next();
                        int candidateLength = candidate2.info.name().length();
                        if (bestLength < candidateLength) {
                            best = candidate2;
                            bestLength = candidateLength;
                        }
                    }
                    return best;
                }
                return null;
            }

            // Enables or disables update checking. Nothing happens when the requested value equals
            // the checker's current state, so repeating the same value does not save, reset or
            // restart syncing.
            case 9: {
                Boolean updateValue = (Boolean) obj;
                boolean update = updateValue;
                UpdateChecker updateChecker = (UpdateChecker) this.receiver;

                if (((Boolean) updateChecker.state.getValue()).booleanValue() != update) {
                    // The whole reset runs under SyncSession.LOCK, so code synchronising on that
                    // lock never sees the new setting saved while the old pending task, id or data
                    // are still set. The generation counter changes on each effective toggle, an
                    // ActiveStatus download is forced to IdleStatus, and the pending task is
                    // cancelled before its reference is cleared.
                    synchronized (SyncSession.LOCK) {
                        AppSettings appSettings = AppSettings.INSTANCE;
                        AppSettings.getStore().save(new BooleanSettingUpdate(update, 7));
                        SyncSession.generation++;
                        if (DownloadController.instance.status.getValue() instanceof ActiveStatus) {
                            DownloadController.setStatus(IdleStatus.INSTANCE);
                        }
                        ScheduledTask pendingTask = SyncSession.pendingTask;
                        if (pendingTask != null) {
                            pendingTask.cancel(null);
                        }
                        SyncSession.pendingTask = null;
                        SyncSession.currentId = null;
                        SyncSession.currentData = null;
                    }
                    // The checker's own flow is updated only after the lock is released, so the
                    // new value becomes visible there after the session has been reset.
                    MutableStateFlow checkerState = updateChecker.state;
                    checkerState.getClass();
                    checkerState.updateState(null, updateValue);
                    // On disable, the stored update is deleted only when it has a non-null key
                    // that UpdateStorage contains. In every disable case the update reference is
                    // cleared and DownloadController is reset.
                    if (!update) {
                        UpdateInfo updateInfo = updateChecker.update;
                        if (updateInfo != null) {
                            String key = updateInfo.key;
                            if (key != null && UpdateStorage.contains(key)) {
                                updateChecker.deleteUpdate();
                            }
                        }
                        updateChecker.update = null;
                        DownloadController.reset();
                    }
                    // Syncing restarts after both enable and disable, using the checker's client,
                    // channel and options. A null among them throws at getClass before start is
                    // called.
                    UpdateClient client = updateChecker.client;
                    String channel = updateChecker.channel;
                    UpdateOptions options = updateChecker.options;
                    client.getClass();
                    channel.getClass();
                    options.getClass();
                    SyncSession.start(client, channel, options, 8);
                }
                return Unit.INSTANCE;
            }

            // Branches 10 to 25, except 14, share one shape: swap a SettingsUiState copy holding
            // the new value, then save a typed update to the store. Among the BooleanSettingUpdate
            // saves in this class, no two branches pass the same integer.
            case 10: {
                SettingChoice choice = (SettingChoice) obj;
                choice.getClass();

                // This setting choice goes into the sixth copy argument; moving it to another
                // position would write a different field.
                SettingsViewModel settingsViewModel = (SettingsViewModel) this.receiver;
                settingsViewModel.getClass();

                MutableStateFlow settingsState = settingsViewModel.settingsState;
                Object settingsCurrent;
                Object settingsUpdated;
                do {
                    settingsCurrent = settingsState.getValue();
                    settingsUpdated = SettingsUiState.copy(
                            (SettingsUiState) settingsCurrent, null, null, null, false, false, choice, false, null, false, null, false, false, null, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1057, 15);
                } while (!settingsState.compareAndSet(settingsCurrent, settingsUpdated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new ObjectSettingUpdate(choice, 14));
                return Unit.INSTANCE;
            }

            case 11: {
                // A null argument throws NullPointerException when the cast Boolean is unboxed,
                // before the state is read.
                boolean enabled = (Boolean) obj;
                MutableStateFlow state = ((SettingsViewModel) this.receiver).settingsState;
                Object stateCurrent;
                Object stateUpdated;
                do {
                    stateCurrent = state.getValue();
                    stateUpdated = SettingsUiState.copy(
                            (SettingsUiState) stateCurrent, null, null, null, false, false, null, enabled, null, false, null, false, false, null, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1089, 15);
                } while (!state.compareAndSet(stateCurrent, stateUpdated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(enabled, 2));
                return Unit.INSTANCE;
            }

            // The variant is written at the eighth copy argument and saved as an
            // ObjectSettingUpdate with its own integer, distinct from branches 10 and 17.
            case 12: {
                SettingVariant variant = (SettingVariant) obj;
                variant.getClass();

                SettingsViewModel settingsViewModel = (SettingsViewModel) this.receiver;
                settingsViewModel.getClass();

                MutableStateFlow settingsState = settingsViewModel.settingsState;
                Object settingsCurrent;
                Object settingsUpdated;
                do {
                    settingsCurrent = settingsState.getValue();
                    settingsUpdated = SettingsUiState.copy(
                            (SettingsUiState) settingsCurrent, null, null, null, false, false, null, false, variant, false, null, false, false, null, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1153, 15);
                } while (!settingsState.compareAndSet(settingsCurrent, settingsUpdated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new ObjectSettingUpdate(variant, 12));
                return Unit.INSTANCE;
            }

            case 13: {
                // The value goes into the fourth copy argument, the first boolean slot.
                boolean debugLogging = (Boolean) obj;
                MutableStateFlow mutableStateFlow2 = ((SettingsViewModel) this.receiver).settingsState;
                Object loggingCurrent;
                Object loggingUpdated;
                do {
                    loggingCurrent = mutableStateFlow2.getValue();
                    loggingUpdated = SettingsUiState.copy(
                            (SettingsUiState) loggingCurrent, null, null, null, debugLogging, false, null, false, null, false, null, false, false, null, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1033, 15);
                } while (!mutableStateFlow2.compareAndSet(loggingCurrent, loggingUpdated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(debugLogging, 1));
                return Unit.INSTANCE;
            }

            // Delegates to onToggleChanged. Unlike the neighbouring setting branches, nothing is
            // saved to AppSettings here.
            case 14: {
                boolean enabled = (Boolean) obj;
                ((SettingsViewModel) this.receiver).onToggleChanged(enabled);
                return Unit.INSTANCE;
            }

            case 15: {
                // Written at the 22nd copy argument, the last of the boolean run after the float
                // slot.
                boolean analyticsLog = (Boolean) obj;
                MutableStateFlow analyticsState = ((SettingsViewModel) this.receiver).settingsState;
                Object analyticsCurrent;
                Object analyticsUpdated;
                do {
                    analyticsCurrent = analyticsState.getValue();
                    analyticsUpdated = SettingsUiState.copy(
                            (SettingsUiState) analyticsCurrent, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0f, false, false, false, false, false, false, analyticsLog, null, null, null, null, false, null, null, null, null, null, false, null, null, -2097153, 15);
                } while (!analyticsState.compareAndSet(analyticsCurrent, analyticsUpdated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(analyticsLog, 4));
                return Unit.INSTANCE;
            }

            case 16: {
                // Written at the fifth copy argument, right after branch 13's slot.
                boolean flushesNotifications = (Boolean) obj;
                MutableStateFlow state2 = ((SettingsViewModel) this.receiver).settingsState;
                Object state2Current;
                Object state2Updated;
                do {
                    state2Current = state2.getValue();
                    state2Updated = SettingsUiState.copy(
                            (SettingsUiState) state2Current, null, null, null, false, flushesNotifications, null, false, null, false, null, false, false, null, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -1041, 15);
                } while (!state2.compareAndSet(state2Current, state2Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(flushesNotifications, 11));
                return Unit.INSTANCE;
            }

            case 17: {
                // The mode goes into the 13th copy argument and is saved as an
                // ObjectSettingUpdate.
                BusySendMode mode = (BusySendMode) obj;
                mode.getClass();

                SettingsViewModel settingsViewModel3 = (SettingsViewModel) this.receiver;
                settingsViewModel3.getClass();

                MutableStateFlow state3 = settingsViewModel3.settingsState;
                Object state3Current;
                Object state3Updated;
                do {
                    state3Current = state3.getValue();
                    state3Updated = SettingsUiState.copy(
                            (SettingsUiState) state3Current, null, null, null, false, false, null, false, null, false, null, false, false, mode, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -5121, 15);
                } while (!state3.compareAndSet(state3Current, state3Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new ObjectSettingUpdate(mode, 13));
                return Unit.INSTANCE;
            }

            case 18: {
                // Written at the 12th copy argument.
                boolean singleTapEdit = (Boolean) obj;
                MutableStateFlow state4 = ((SettingsViewModel) this.receiver).settingsState;
                Object state4Current;
                Object state4Updated;
                do {
                    state4Current = state4.getValue();
                    state4Updated = SettingsUiState.copy(
                            (SettingsUiState) state4Current, null, null, null, false, false, null, false, null, false, null, false, singleTapEdit, null, 0, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -3073, 15);
                } while (!state4.compareAndSet(state4Current, state4Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(singleTapEdit, 6));
                return Unit.INSTANCE;
            }

            case 19: {
                // Any Number is accepted and truncated through intValue, e.g. a Float 3.7 becomes
                // 3 before it is stored in state and saved.
                int intValue = ((Number) obj).intValue();
                MutableStateFlow state5 = ((SettingsViewModel) this.receiver).settingsState;
                Object state5Current;
                Object state5Updated;
                do {
                    state5Current = state5.getValue();
                    state5Updated = SettingsUiState.copy(
                            (SettingsUiState) state5Current, null, null, null, false, false, null, false, null, false, null, false, false, null, intValue, 0.0f, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -9217, 15);
                } while (!state5.compareAndSet(state5Current, state5Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new IntSettingUpdate(intValue, 2));
                return Unit.INSTANCE;
            }

            case 20: {
                // Any Number is accepted and converted through floatValue, e.g. an Integer 2
                // becomes 2.0f.
                float floatValue = ((Number) obj).floatValue();
                MutableStateFlow state6 = ((SettingsViewModel) this.receiver).settingsState;
                Object state6Current;
                Object state6Updated;
                do {
                    state6Current = state6.getValue();
                    state6Updated = SettingsUiState.copy(
                            (SettingsUiState) state6Current, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, floatValue, false, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -17409, 15);
                } while (!state6.compareAndSet(state6Current, state6Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new FloatSettingUpdate(floatValue));
                // Besides the view-model state and the store, the value is also written into the
                // shared AppSettings.floatSetting flow, so code reading that flow gets the same
                // value.
                MutableStateFlow floatSetting = AppSettings.floatSetting;
                Float boxed = floatValue;
                floatSetting.getClass();
                floatSetting.updateState(null, boxed);
                return Unit.INSTANCE;
            }

            case 21: {
                // Branches 21 to 25 fill the boolean slots 16 to 20 of copy in order, one slot
                // each.
                boolean enabled = (Boolean) obj;
                MutableStateFlow state7 = ((SettingsViewModel) this.receiver).settingsState;
                Object state7Current;
                Object state7Updated;
                do {
                    state7Current = state7.getValue();
                    state7Updated = SettingsUiState.copy(
                            (SettingsUiState) state7Current, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0f, enabled, false, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -33793, 15);
                } while (!state7.compareAndSet(state7Current, state7Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(enabled, 10));
                return Unit.INSTANCE;
            }

            case 22: {
                boolean enabled = (Boolean) obj;
                MutableStateFlow state8 = ((SettingsViewModel) this.receiver).settingsState;
                Object state8Current;
                Object state8Updated;
                do {
                    state8Current = state8.getValue();
                    state8Updated = SettingsUiState.copy(
                            (SettingsUiState) state8Current, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0f, false, enabled, false, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -66561, 15);
                } while (!state8.compareAndSet(state8Current, state8Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(enabled, 8));
                return Unit.INSTANCE;
            }

            case 23: {
                boolean enabled = (Boolean) obj;
                MutableStateFlow state9 = ((SettingsViewModel) this.receiver).settingsState;
                Object state9Current;
                Object state9Updated;
                do {
                    state9Current = state9.getValue();
                    state9Updated = SettingsUiState.copy(
                            (SettingsUiState) state9Current, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0f, false, false, enabled, false, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -132097, 15);
                } while (!state9.compareAndSet(state9Current, state9Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(enabled, 3));
                return Unit.INSTANCE;
            }

            case 24: {
                boolean enabled = (Boolean) obj;
                MutableStateFlow state10 = ((SettingsViewModel) this.receiver).settingsState;
                Object state10Current;
                Object state10Updated;
                do {
                    state10Current = state10.getValue();
                    state10Updated = SettingsUiState.copy(
                            (SettingsUiState) state10Current, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0f, false, false, false, enabled, false, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -263169, 15);
                } while (!state10.compareAndSet(state10Current, state10Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(enabled, 9));
                return Unit.INSTANCE;
            }

            case 25: {
                boolean themeEnabled = (Boolean) obj;
                MutableStateFlow state11 = ((SettingsViewModel) this.receiver).settingsState;
                Object state11Current;
                Object state11Updated;
                do {
                    state11Current = state11.getValue();
                    state11Updated = SettingsUiState.copy(
                            (SettingsUiState) state11Current, null, null, null, false, false, null, false, null, false, null, false, false, null, 0, 0.0f, false, false, false, false, themeEnabled, false, false, null, null, null, null, false, null, null, null, null, null, false, null, null, -525313, 15);
                } while (!state11.compareAndSet(state11Current, state11Updated));

                AppSettings appSettings = AppSettings.INSTANCE;
                AppSettings.getStore().save(new BooleanSettingUpdate(themeEnabled, 5));
                return Unit.INSTANCE;
            }

            case 26:
                return updateSettingsText(obj);

            case 27: {
                // Vault source selection: it swaps in a VaultUiState copy holding the chosen
                // source, and nothing is saved to AppSettings.
                VaultSource source = (VaultSource) obj;
                source.getClass();

                VaultViewModel vaultViewModel = (VaultViewModel) this.receiver;
                vaultViewModel.getClass();

                MutableStateFlow vaultState = vaultViewModel.state;
                Object vaultCurrent;
                Object vaultUpdated;
                do {
                    vaultCurrent = vaultState.getValue();
                    vaultUpdated = VaultUiState.copy(
                            (VaultUiState) vaultCurrent, null, null, false, false, null, null, source, 63);
                } while (!vaultState.compareAndSet(vaultCurrent, vaultUpdated));
                return Unit.INSTANCE;
            }

            case 28:
                return updateMarketplaceText(obj);

            // Every id outside 0 to 28 lands here. The marketplace query text is stored first,
            // then any previous search job is cancelled, so only a job for the newest query is
            // left to run.
            default: {
                String str = (String) obj;
                str.getClass();

                SkillsMarketplaceViewModel skillsMarketplaceViewModel = (SkillsMarketplaceViewModel) this.receiver;
                skillsMarketplaceViewModel.getClass();

                MutableStateFlow mutableStateFlow = skillsMarketplaceViewModel.state;
                Object value;
                Object copy;
                do {
                    value = mutableStateFlow.getValue();
                    copy = SkillsMarketplaceUiState.copy(
                            (SkillsMarketplaceUiState) value, false, null, null, null, false, null, null, false, false, null, str, null, false, null, null, null, false, null, null, null, false, null, null, null, false, null, false, null, false, null, null, -9217, 3);
                } while (!mutableStateFlow.compareAndSet(value, copy));

                Job searchJob = skillsMarketplaceViewModel.searchJob;
                if (searchJob != null) {
                    searchJob.cancel(null);
                }
                // A blank query clears the results to EmptyList and starts no search. searchJob
                // keeps pointing at the job cancelled above.
                if (StringJoiner.isBlank(str)) {
                    Object clearedCurrent;
                    Object clearedUpdated;
                    do {
                        clearedCurrent = mutableStateFlow.getValue();
                        clearedUpdated = SkillsMarketplaceUiState.copy(
                                (SkillsMarketplaceUiState) clearedCurrent, false, null, null, null, false, null, null, false, false, null, null, EmptyList.INSTANCE, false, null, null, null, false, null, null, null, false, null, null, null, false, null, false, null, false, null, null, -6145, 3);
                    } while (!mutableStateFlow.compareAndSet(clearedCurrent, clearedUpdated));
                } else {
                    // A new search is launched only when no job is stored or the stored one is no
                    // longer active.
                    Job activeJob = skillsMarketplaceViewModel.searchJob;
                    if (activeJob == null || !activeJob.isActive()) {
                        Object loadingCurrent;
                        Object loadingUpdated;
                        do {
                            loadingCurrent = mutableStateFlow.getValue();
                            // The boolean set true here is published before the coroutine is
                            // launched, so it is already true when ToggleGroupItem starts with the
                            // query and view model.
                            loadingUpdated = SkillsMarketplaceUiState.copy(
                                    (SkillsMarketplaceUiState) loadingCurrent, false, null, null, null, false, null, null, false, false, null, null, null, true, null, null, null, false, null, null, null, false, null, null, null, false, null, false, null, false, null, null, -4097, 3);
                        } while (!mutableStateFlow.compareAndSet(loadingCurrent, loadingUpdated));
                        activeJob = CoroutineBuilders.launch(
                                CoroutineBuilders.scopeOf(skillsMarketplaceViewModel), null,
                                new ToggleGroupItem(null, str, skillsMarketplaceViewModel, 10), 3);
                    }
                    // The current job is stored back, so the next call through this branch can
                    // cancel it.
                    skillsMarketplaceViewModel.searchJob = activeJob;
                }
                return Unit.INSTANCE;
            }
        }
    }
}

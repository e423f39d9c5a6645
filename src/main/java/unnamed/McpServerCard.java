/*
 * Renders one MCP server card as a padded, full-width column. A header row holds an info column
 * and an enable switch. The info column shows the capitalised name with a status banner or badge,
 * the transport line, an optional plugin line and an optional tool summary chip. Below the header
 * come the URL or command line, an error banner, an action row with authorize, test and remove
 * controls, a details button and an animated details section. Nodes opened with startNode are
 * closed with endReplaceableGroup(true) in reverse order. Every conditional branch opens its own
 * keyed group, even when it emits nothing, so the group structure stays aligned between
 * recompositions. Click actions are remembered in the composer and rebuilt only when their inputs
 * change.
 */
package unnamed;

import com.m57.hermescontrol.data.model.McpServer;
import com.m57.hermescontrol.data.model.McpServerTestResponse;
import com.m57.hermescontrol.data.model.McpServerToolInfo;

import java.util.List;
import java.util.Locale;

import online.turkservis.aiturk.mobil.R;

public final class McpServerCard implements CoroutineFunction3 {

    public final ModifierChain modifier;
    public final McpServer server;
    public final ServerCallbacks callbacks;
    public final McpServerTestResponse testResponse;
    /**
     * Its ordinal picks the status indicator; only ordinals 0 to 4 are handled, and any other
     * ordinal throws.
     */
    public final ServerStatus status;
    public final Function1Callback onAuthorize;
    /**
     * When true, the test button is disabled; the flag is also passed to that button's label
     * content.
     */
    public final boolean expanded;
    /**
     * Its Boolean value controls the animated details section, and the details button's action is
     * built from it only once.
     */
    public final ComposeProvider enabledState;
    /**
     * Passed only to the details section content, together with server and callbacks.
     */
    public final McpServersUiState actions;

    public McpServerCard(ModifierChain modifierChain, McpServer mcpServer, ServerCallbacks callbacks, McpServerTestResponse mcpServerTestResponse, ServerStatus serverStatus, Function1Callback function1Callback, boolean expanded, ComposeProvider mutableState, McpServersUiState mcpServersUiState) {
        this.modifier = modifierChain;
        this.server = mcpServer;
        this.callbacks = callbacks;
        this.testResponse = mcpServerTestResponse;
        this.status = serverStatus;
        this.onAuthorize = function1Callback;
        this.expanded = expanded;
        this.enabledState = mutableState;
        this.actions = mcpServersUiState;
    }

    @Override
    public final Object render(Object obj, Object obj2, Object obj3) {
        ContentScope scope = (ContentScope) obj;
        UiComposer composer = (UiComposer) obj2;
        // Unboxing the change flags throws NullPointerException if null is passed.
        int intValue = (Integer) obj3;
        // This getClass() call and the later one on this.modifier act as null checks on the scope
        // and on the modifier.
        scope.getClass();
        // Rendering goes ahead unless shouldExecute allows skipping, based on bit 0 and on whether
        // the masked bits 0 and 4 equal 16.
        if (composer.shouldExecute(intValue & 1, (intValue & 0x11) != 16)) {
            ModifierCompanion modifierCompanion = ModifierCompanion.EMPTY;
            SizedModifier fillModifier = ModifierBuilder.fillWidth(modifierCompanion, 1.0F);
            ModifierChain modifierChain = this.modifier;
            modifierChain.getClass();
            SizedModifier paddedModifier = SizeModifiers.padding(fillModifier, 12.0F);
            ColumnArrangement arrangement = AlignmentKey.TOP;
            HorizontalAlignment startAlignment = AppHelper.ALIGN_START;
            ColumnMeasurePolicy columnPolicy = ColumnMeasures.of(arrangement, startAlignment, composer, 0);
            // Each layout node stores the hash of the composer's compound key at its position,
            // read just before the node starts.
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap localMap = composer.currentLocalMap();
            SizedModifier columnModifier = LayoutPolicy.materialize(composer, paddedModifier);
            UiNodeHolder.COMPANION.getClass();
            composer.startNode();
            boolean inserting = composer.inserting;
            NodeFactory nodeFactory = ComposeNodeConstants.NODE_FACTORY;
            // A new layout node is created on first composition; later passes reuse the node
            // already at this position.
            if (inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeSetter setPolicy = AppHelper.SET_MEASURE_POLICY;
            NodeUpdater.set(setPolicy, composer, columnPolicy);
            NodeSetter setLocalMap = AppHelper.SET_LOCAL_MAP;
            NodeUpdater.set(setLocalMap, composer, localMap);
            Integer keyHashValue = keyHash;
            NodeSetter setKeyHash = AppHelper.SET_KEY_HASH;
            NodeUpdater.set(setKeyHash, composer, keyHashValue);
            // The outer column writes its key hash with NodeUpdater.set followed by reconcile,
            // while the nested rows use RecomposeHelper.setKeyHash instead.
            NodeUpdater.reconcile(composer);
            NodeSetter setModifier = AppHelper.SET_MODIFIER;
            NodeUpdater.set(setModifier, composer, columnModifier);
            SizedModifier headerFill = ModifierBuilder.fillWidth(modifierCompanion, 1.0F);
            ArrangementSpec spaceBetween = AlignmentKey.SPACE_BETWEEN;
            VerticalAlignment centerVertically = AppHelper.ALIGN_CENTER_VERTICALLY;
            // In the header row, children are spread apart with space-between and centred
            // vertically.
            RowMeasurePolicy headerPolicy = RowMeasures.of(spaceBetween, centerVertically, composer, 54);
            int headerHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap headerLocalMap = composer.currentLocalMap();
            SizedModifier headerModifier = LayoutPolicy.materialize(composer, headerFill);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setPolicy, composer, headerPolicy);
            NodeUpdater.set(setLocalMap, composer, headerLocalMap);
            RecomposeHelper.setKeyHash(headerHash, composer, setKeyHash, composer);
            NodeUpdater.set(setModifier, composer, headerModifier);
            RowScopeImpl rowScope = RowScopeImpl.INSTANCE;
            // Weight 1 with fill lets the info column take all the width the switch leaves.
            SizedModifier infoWeight = rowScope.weight(modifierCompanion, 1.0F, true);
            ColumnMeasurePolicy infoPolicy = ColumnMeasures.of(arrangement, startAlignment, composer, 0);
            int infoHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap infoLocalMap = composer.currentLocalMap();
            SizedModifier infoModifier = LayoutPolicy.materialize(composer, infoWeight);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setPolicy, composer, infoPolicy);
            NodeUpdater.set(setLocalMap, composer, infoLocalMap);
            RecomposeHelper.setKeyHash(infoHash, composer, setKeyHash, composer);
            NodeUpdater.set(setModifier, composer, infoModifier);
            // The title row holds the name, a 6 dp spacer and the status indicator, aligned to the
            // start and centred vertically.
            RowMeasurePolicy titlePolicy = RowMeasures.of(AlignmentKey.START, centerVertically, composer, 48);
            int titleHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap titleLocalMap = composer.currentLocalMap();
            SizedModifier titleModifier = LayoutPolicy.materialize(composer, modifierCompanion);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setPolicy, composer, titlePolicy);
            NodeUpdater.set(setLocalMap, composer, titleLocalMap);
            RecomposeHelper.setKeyHash(titleHash, composer, setKeyHash, composer);
            NodeUpdater.set(setModifier, composer, titleModifier);
            McpServer server = this.server;
            String name = server.getName();
            // Only the first character is upper-cased, using Locale.ROOT so the result does not
            // depend on the device locale; e.g. "github" becomes "Github". An empty name is left
            // as it is, so charAt(0) is never reached.
            if (name.length() > 0) {
                String firstLetter = String.valueOf(name.charAt(0));
                firstLetter.getClass();
                String upperFirst = firstLetter.toUpperCase(Locale.ROOT);
                upperFirst.getClass();
                name = upperFirst + name.substring(1);
            }
            TextStyleSpec titleStyle = ThemeAccess.typography(composer).title;
            TextComposable.text(name, null, 0L, 0L, null, FontWeights.SEMI_BOLD, null, 0L, null, 0L, 0, false, 0, 0, null, titleStyle, composer, 1572864, 0, 131006);
            UiHelpers.spacer(composer, ModifierBuilder.width(modifierCompanion, 6.0F));
            // Ordinals map as follows: 0 healthy (success), 1 needs auth (warning), 2 error, 3
            // testing (info). Ordinal 4 shows a badge with the server's own status string, and any
            // other value throws.
            int ordinal = status.ordinal();
            StatusTone errorTone = StatusTone.ERROR;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                throw StringConcat.unexpectedBranch(-1065365659, composer, false);
                            }
                            composer.startReplaceableGroup(1334756184);
                            UiHelpers.statusBadge(server.getStatus(), composer, 0);
                            composer.endReplaceableGroup(false);
                        } else {
                            composer.startReplaceableGroup(1334434311);
                            BannerHelper.banner(UiHelpers.stringRes(R.string.mcp_servers_status_testing, composer), StatusTone.INFO, null, composer, 48);
                            composer.endReplaceableGroup(false);
                        }
                    } else {
                        composer.startReplaceableGroup(1334107912);
                        BannerHelper.banner(UiHelpers.stringRes(R.string.mcp_servers_status_error, composer), errorTone, null, composer, 48);
                        composer.endReplaceableGroup(false);
                    }
                } else {
                    composer.startReplaceableGroup(1333776801);
                    BannerHelper.banner(UiHelpers.stringRes(R.string.mcp_servers_status_needs_auth, composer), StatusTone.WARNING, null, composer, 48);
                    composer.endReplaceableGroup(false);
                }
            } else {
                composer.startReplaceableGroup(1333440420);
                BannerHelper.banner(UiHelpers.stringRes(R.string.mcp_servers_status_healthy, composer), StatusTone.SUCCESS, null, composer, 48);
                composer.endReplaceableGroup(false);
            }
            // Closes the title row that was opened before the name.
            composer.endReplaceableGroup(true);
            // A null transport is shown as stdio.
            String transport = server.getTransport();
            String transportLabel = UiHelpers.stringResFormat(R.string.mcp_servers_label_transport,
                    new Object[]{transport == null ? "stdio" : transport}, composer);
            TextStyleSpec transportStyle = ThemeAccess.typography(composer).label;
            TextComposable.text(transportLabel, null, ThemeAccess.colors(composer).textMuted, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, transportStyle, composer, 0, 0, 131066);
            // Plugin-owned servers get one more muted line: the plugin-specific text when a plugin
            // name exists, otherwise the generic plugin-managed text.
            if (server.isPluginOwned()) {
                composer.startReplaceableGroup(309331834);
                String plugin = server.getPlugin();
                String pluginLabel;
                if (plugin == null) {
                    // Both branches open a group with a distinct key even when they emit nothing,
                    // which keeps the slot layout stable.
                    composer.startReplaceableGroup(309408031);
                    composer.endReplaceableGroup(false);
                    pluginLabel = null;
                } else {
                    composer.startReplaceableGroup(309408032);
                    pluginLabel = UiHelpers.stringResFormat(R.string.mcp_servers_from_plugin, new Object[]{plugin}, composer);
                    composer.endReplaceableGroup(false);
                }
                if (pluginLabel == null) {
                    // When no plugin name is known, the generic plugin-managed string is read
                    // inside its own group.
                    pluginLabel = ComposeShortcuts.groupString(composer, 1949646745, R.string.mcp_servers_plugin_managed, composer, false);
                } else {
                    composer.startReplaceableGroup(1949643180);
                    composer.endReplaceableGroup(false);
                }
                TextStyleSpec pluginStyle = ThemeAccess.typography(composer).label;
                TextComposable.text(pluginLabel, null, ThemeAccess.colors(composer).textMuted, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, pluginStyle, composer, 0, 0,
                        131066);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(309755356);
                composer.endReplaceableGroup(false);
            }
            McpServerTestResponse testResponse = this.testResponse;
            List<McpServerToolInfo> tools;
            // Tools from a test response take priority over the server's stored tool count; e.g. a
            // test listing 5 tools shows 5 even if the stored count is 3.
            if (testResponse != null) {
                tools = testResponse.getTools();
            } else {
                tools = null;
            }
            Integer toolCount;
            if (tools != null) {
                toolCount = tools.size();
            } else {
                toolCount = server.getToolCount();
            }
            // Nothing is shown when the count is null or zero.
            if (toolCount != null && toolCount.intValue() > 0) {
                composer.startReplaceableGroup(310069603);
                Integer estimatedTokens;
                // A token estimate exists only when there is a test tool list and at least one
                // tool reports a positive schemaChars; otherwise it stays null.
                if (tools != null) {
                    int hasSchema = 0;
                    int tokenSum = 0;
                    // Roughly four schema characters per token
                    for (McpServerToolInfo mcpServerToolInfo : tools) {
                        Integer schemaChars = mcpServerToolInfo.getSchemaChars();
                        if (schemaChars != null && schemaChars.intValue() > 0) {
                            // Rounding is done per tool: schemaChars of 10 and 3 give ceil(2.5) +
                            // ceil(0.75) = 3 + 1 = 4 tokens, and tools without schemaChars add
                            // nothing.
                            tokenSum += (int) Math.ceil(schemaChars.intValue() / 4.0);
                            // Records that at least one tool contributed, so tools that all lack
                            // schemaChars yield null instead of 0.
                            hasSchema = 1;
                        }
                    }
                    if (hasSchema != 0) {
                        estimatedTokens = tokenSum;
                    } else {
                        estimatedTokens = null;
                    }
                } else {
                    estimatedTokens = null;
                }
                // The summary text is formatted from the count and the estimate, which may be
                // null.
                String summary = StringFormatHelper.toolSummary(toolCount, estimatedTokens);
                UiHelpers.spacer(composer, ModifierBuilder.height(modifierCompanion, 2.0F));
                // The chip background is the theme's primary colour at half alpha, inside a 6 dp
                // rounded shape.
                long background = ArgbColor.withAlpha(0.5F, ThemeAccess.colors(composer).primary);
                DividerHelper.render(null, DimensionFactory.rounded(6.0F), background, 0L, 0.0F, 0.0F, null, ComposableLambdaFactory.create(-403943885, new ToolSummaryLambda(26, modifierChain, summary), composer), composer,
                        12582912, 121);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(311631228);
                composer.endReplaceableGroup(false);
            }
            // Closes the info column; the switch below sits beside it in the header row.
            composer.endReplaceableGroup(true);
            boolean enabled = server.getEnabled();
            // The switch shows the server's enabled flag but cannot be flipped for plugin-owned
            // servers.
            boolean toggleEnabled = !server.isPluginOwned();
            ServerCallbacks callbacks = this.callbacks;
            // The non-short-circuit | runs both changed() calls on every pass, so the sequence of
            // calls stays the same whichever value changed.
            boolean toggleChanged = composer.changed(callbacks) | composer.changed(server);
            Object toggleAction = composer.rememberedValue();
            ArrangementSpec empty = ComposerEmptyHolder.EMPTY;
            // The toggle action is rebuilt when callbacks or server changed, or when nothing has
            // been remembered yet; otherwise the stored instance is reused, so the switch gets a
            // stable callback.
            if (toggleChanged || toggleAction == empty) {
                toggleAction = new ToggleTask(8, callbacks, server);
                composer.updateRememberedValue(toggleAction);
            }
            SwitchHelper.toggle(enabled, (Function1Callback) toggleAction, null, toggleEnabled, null, composer, 0, 108);
            // Closes the header row.
            composer.endReplaceableGroup(true);
            String url = server.getUrl();
            FontFamilySpec monospace = FontFamilyHolder.MONOSPACE;
            // A URL takes precedence over a command, and a server with neither shows nothing here.
            if (url != null) {
                // Adds a 6 dp gap and opens a keyed group that the matching
                // endReplaceableGroup(false) below closes.
                ComposeShortcuts.spacedGroup(6.0F, -1156386256, composer, composer, modifierCompanion);
                // The URL is printed in the body style with its font family switched to monospace.
                TextComposable.text(server.getUrl(), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        TextStyleSpec.copy(ThemeAccess.typography(composer).body, 0L, 0L, null, null, monospace, 0L, null, 0, 0, 0L, null, 16777183), composer, 0, 0,
                        131070);
                composer.endReplaceableGroup(false);
            } else if (server.getCommand() != null) {
                ComposeShortcuts.spacedGroup(6.0F, -1156083789, composer, composer, modifierCompanion);
                String commandLabel = UiHelpers.stringRes(R.string.mcp_servers_label_command, composer);
                TextStyleSpec commandLabelStyle = ThemeAccess.typography(composer).label;
                TextComposable.text(commandLabel, null, 0L, 0L, null, FontWeights.SEMI_BOLD, null, 0L, null, 0L, 0, false, 0, 0, null, commandLabelStyle, composer, 1572864, 0,
                        131006);
                String command = server.getCommand();
                List<String> args = server.getArgs();
                // The command and its arguments are joined with spaces, e.g. npx with [-y, pkg]
                // gives "npx -y pkg"; null args are treated as an empty list.
                TextComposable.text(StringConcat.concat(command, " ", CollectionJoiner.joinToString((Iterable) (args == null ? EmptyLists.EMPTY : args), " ", null, null, null, 62)),
                        null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        TextStyleSpec.copy(ThemeAccess.typography(composer).body, 0L, 0L, null, null, monospace, 0L, null, 0, 0, 0L, null, 16777183), composer, 0, 0,
                        131070);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(-1155558122);
                composer.endReplaceableGroup(false);
            }
            String error = server.getError();
            if (error == null) {
                composer.startReplaceableGroup(-1155488187);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(-1155488186);
                // Blank error strings are ignored, so only text with visible content produces an
                // error banner.
                if (!StringUtils.isBlank(error)) {
                    ComposeShortcuts.spacedGroup(6.0F, 1539513129, composer, composer, modifierCompanion);
                    BannerHelper.banner(error, errorTone, null, composer, 48);
                    composer.endReplaceableGroup(false);
                } else {
                    composer.startReplaceableGroup(1539738964);
                    composer.endReplaceableGroup(false);
                }
                composer.endReplaceableGroup(false);
            }
            SizedModifier actionsFill = ComposeShortcuts.spacedFill(modifierCompanion, 6.0F, composer, modifierCompanion, 1.0F);
            // Children of the action row are spaced 6 dp apart and aligned to the top.
            RowMeasurePolicy actionsPolicy = RowMeasures.of(new SpacedArrangement(6.0F, true, new ArrangementLambda(8)), AppHelper.ALIGN_TOP, composer, 0);
            int actionsHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap actionsLocalMap = composer.currentLocalMap();
            SizedModifier actionsModifier = LayoutPolicy.materialize(composer, actionsFill);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(setPolicy, composer, actionsPolicy);
            NodeUpdater.set(setLocalMap, composer, actionsLocalMap);
            RecomposeHelper.setKeyHash(actionsHash, composer, setKeyHash, composer);
            NodeUpdater.set(setModifier, composer, actionsModifier);
            // The authorize button appears only when the auth value equals "oauth", and it is
            // disabled for plugin-owned servers.
            if (UiUtils.areEqual(server.getAuth(), "oauth")) {
                composer.startReplaceableGroup(-1169120099);
                boolean authEnabled = !server.isPluginOwned();
                // A weight of 1.2 against the test button's 1.0 gives this button the larger
                // share, e.g. 1.2/2.2 ≈ 55% of the width the two buttons split.
                SizedModifier authModifier = rowScope.weight(modifierCompanion, 1.2F, true);
                InsetValues authPadding = new InsetValues(12.0F, 10.0F, 12.0F, 10.0F);
                boolean authChanged = composer.changed(callbacks) | composer.changed(server);
                Function1Callback onAuthorize = this.onAuthorize;
                // onAuthorize is also compared by instance, so a new callback object forces a new
                // remembered action.
                boolean authActionChanged = authChanged | composer.changedInstance(onAuthorize);
                Object authAction = composer.rememberedValue();
                // Same rebuild rule as the toggle: a change or an empty slot creates a new
                // CallbackHolder.
                if (authActionChanged || authAction == empty) {
                    authAction = new CallbackHolder(callbacks, server, onAuthorize, 17);
                    composer.updateRememberedValue(authAction);
                }
                UiUtils.outlinedButton((ClickAction) authAction, authModifier, authEnabled, null, null, null, authPadding, ComposableLambdaFactory.create(-1850086924, new ContentLambda(modifierChain, 8), composer), composer,
                        817889280, 376);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(-1168489125);
                composer.endReplaceableGroup(false);
            }
            boolean expanded = this.expanded;
            // The test button is enabled only while this.expanded is false.
            boolean testEnabled = !expanded;
            SizedModifier testModifier = rowScope.weight(modifierCompanion, 1.0F, true);
            InsetValues testPadding = new InsetValues(12.0F, 10.0F, 12.0F, 10.0F);
            boolean testChanged = composer.changed(callbacks) | composer.changed(server);
            Object testAction = composer.rememberedValue();
            if (testChanged || testAction == empty) {
                // The test and remove actions are both ExpandHolder instances built from the same
                // callbacks and server; only the last argument, 2 or 3, tells them apart.
                testAction = new ExpandHolder(callbacks, server, 2);
                composer.updateRememberedValue(testAction);
            }
            // The label content also receives expanded and the card's modifier.
            UiUtils.outlinedButton((ClickAction) testAction, testModifier, testEnabled, null, null, null, testPadding, ComposableLambdaFactory.create(1656920857, new ExpandedLambda(expanded, modifierChain, 1), composer), composer,
                    817889280, 376);
            boolean removeChanged = composer.changed(callbacks) | composer.changed(server);
            Object removeAction = composer.rememberedValue();
            if (removeChanged || removeAction == empty) {
                removeAction = new ExpandHolder(callbacks, server, 3);
                composer.updateRememberedValue(removeAction);
            }
            // The remove icon is disabled for plugin-owned servers.
            CardHelper.iconAction((ClickAction) removeAction, null, !server.isPluginOwned(), null, null, ActionIcons.ICON, composer, 1572864, 58);
            // Closes the action row.
            composer.endReplaceableGroup(true);
            Object toggleDetails = composer.rememberedValue();
            ComposeProvider enabledState = this.enabledState;
            // Unlike the other actions, this one is built only once, when the slot is empty, and
            // is not rebuilt if enabledState changes.
            if (toggleDetails == empty) {
                toggleDetails = new ConnectorRevisionFetcher(enabledState, 11);
                composer.updateRememberedValue(toggleDetails);
            }
            // The details button spans the full card width.
            UiUtils.textButton((ClickAction) toggleDetails, ModifierBuilder.fillWidth(modifierCompanion, 1.0F), false, null, null, null, ComposableLambdaFactory.create(-1287557015, new ContentLambda(modifierChain, 6), composer), composer,
                    805306422, 508);
            // The current value of enabledState decides whether the details section is shown; the
            // cast assumes that value is a Boolean.
            CardHelper.animatedVisibility((Boolean) enabledState.getValue(), null, null, null, null, ComposableLambdaFactory.create(1056337668, new ActionRowLambda(server, actions, callbacks, modifierChain, 20), composer), composer,
                    1572870, 30);
            // Closes the outer column.
            composer.endReplaceableGroup(true);
        } else {
            // When skipping, the composer jumps past this whole group and keeps what was emitted
            // before.
            composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }
}

/*
 * Builds the UI for one connector as a padded vertical stack: its name, an optional description,
 * its connection status, a connect button, an enable switch, a policy note, a tools button and,
 * once tools for the connector's slug are loaded, one row per tool. All captured values come in
 * through the constructor, while the shared UI state and operation state are read on each pass to
 * decide which controls are enabled. Click and switch handlers are kept as remembered values and
 * rebuilt only when the objects they capture change. Nodes are opened and closed in strict nesting
 * order with paired end calls, and branches open distinct keyed groups so the composer can tell
 * them apart across passes.
 */
package unnamed;

import com.m57.hermescontrol.data.model.ConnectorCatalogEntry;
import com.m57.hermescontrol.data.model.ConnectorItem;
import com.m57.hermescontrol.data.model.ConnectorPolicy;
import com.m57.hermescontrol.data.model.ConnectorTool;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import online.turkservis.aiturk.mobil.R;

public final class ConnectorRow implements CoroutineFunction3 {
   public final ContentScope scope;
   public final ConnectorCatalogEntry entry;
   public final ConnectorItem item;
   public final ConnectorRepository callbacks;
   /**
    * When true, the policy-locked note beneath the switch row is suppressed regardless of the
    * policy.
    */
   public final boolean allowPolicyOverride;
   public final ConnectorPolicy policy;
   public final ComposeProvider uiState;
   public final StateHolder stateHolder;
   /**
    * Nullable; only Boolean.TRUE counts as on, so null and FALSE both leave the main switch
    * unchecked and every tool switch disabled.
    */
   public final Boolean enabledOverride;
   /**
    * Lets the main switch accept input; each tool switch also needs it, together with an on
    * override and no inherited lock.
    */
   public final boolean enabled;

   public ConnectorRow(ContentScope scope, ConnectorCatalogEntry entry, ConnectorItem item, ConnectorRepository callbacks, boolean allowPolicyOverride, ConnectorPolicy policy, ComposeProvider uiState, StateHolder stateHolder, Boolean enabledOverride, boolean enabled) {
      this.scope = scope;
      this.entry = entry;
      this.item = item;
      this.callbacks = callbacks;
      this.allowPolicyOverride = allowPolicyOverride;
      this.policy = policy;
      this.uiState = uiState;
      this.stateHolder = stateHolder;
      this.enabledOverride = enabledOverride;
      this.enabled = enabled;
   }

   @Override
   public final Object invoke(Object arg1, Object arg2, Object arg3) {
      NodeSetter setModifier = AppHelper.setModifier;
      NodeSetter setKeyHash = AppHelper.setKeyHash;
      NodeSetter setLocalMap = AppHelper.setLocalMap;
      NodeSetter setMeasurePolicy = AppHelper.setMeasurePolicy;
      LayoutScope layoutScope = (LayoutScope)arg1;
      Composer composer = (Composer)arg2;
      // Bit flags from the caller describing which arguments changed; only bits 0x01 and 0x10 are
      // tested here.
      int changed = ((Number)arg3).intValue();
      VerticalAlignment rowArrangement = AlignmentCompanion.rowArrangement;
      AlignmentKey rowAlignment = AppHelper.rowAlignment;
      HorizontalAlignment columnAlignment = AppHelper.columnAlignment;
      layoutScope.getClass();
      // Skips the whole body and keeps the previous output when the composer says it may;
      // otherwise every node below is emitted or updated in order.
      if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
         this.scope.getClass();
         ModifierCompanion modifier = ModifierCompanion.instance;
         // The outer column gets 12 units of padding; the bare modifier is kept for the inner
         // rows, which get none.
         SizedModifier paddedModifier = SizeModifiers.padding(modifier, 12.0F);
         // Children of the column are spaced 6 units apart.
         LayoutResult columnPolicy = RowLayout.measurePolicy(new SpacedArrangement(6.0F, true, new IllegalStateLogger(8)), columnAlignment, composer, 0);
         int columnKeyHash = Long.hashCode(composer.compoundKeyHash);
         CompositionLocalMap columnLocals = composer.currentLocalMap();
         SizedModifier columnModifier = CoroutineUtilsKt.materialize(composer, paddedModifier);
         ComposeRuntimeCompanion.instance.getClass();
         // Each node follows the same order: start a reusable node, create it on first insertion
         // or reuse the existing one, then set measure policy, locals, key hash and modifier. The
         // matching end(true) for this column is the last call in the branch; removing or
         // reordering either side misaligns every later slot.
         composer.startReusableNode();
         boolean inserting = composer.inserting;
         NodeFactory nodeFactory = ComposeNodeConstants.nodeFactory;
         if (inserting) {
            composer.createNode(nodeFactory);
         } else {
            composer.useNode();
         }

         NodeUpdater.set(setMeasurePolicy, composer, columnPolicy);
         NodeUpdater.set(setLocalMap, composer, columnLocals);
         RecomposeHelper.applyKeyHash(columnKeyHash, composer, setKeyHash, composer);
         NodeUpdater.set(setModifier, composer, columnModifier);
         ConnectorCatalogEntry entry = this.entry;
         TextComponent.show(entry.getName(), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, ((Typography)composer.consume(TypographyKey.local)).titleStyle, composer, 0, 0, 131070);
         // A blank description emits nothing but still opens its own group, so both branches close
         // with the single end call below.
         if (!StringJoiner.isBlank(entry.getDescription())) {
            composer.startReplaceGroup(950003978);
            TextComponent.show(entry.getDescription(), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
         } else {
            composer.startReplaceGroup(-614621805);
         }

         composer.end(false);
         ConnectorItem item = this.item;
         String connectionStatus;
         // Status comes from the item when present; a null item or a null status both fall back to
         // the not-connected string.
         if (item != null) {
            connectionStatus = item.getConnectionStatus();
         } else {
            connectionStatus = null;
         }

         if (connectionStatus == null) {
            connectionStatus = StringResourceLoader.groupedString(composer, 950009480, R.string.account_connectors_not_connected, composer, false);
         } else {
            // The present-status branch still opens and closes a keyed group, keeping it distinct
            // from the fallback branch's key.
            composer.startReplaceGroup(950007341);
            composer.end(false);
         }

         TextComponent.show(connectionStatus, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
         ConnectorRepository callbacks = this.callbacks;
         // The connect handler is rebuilt only if the callbacks, entry or item instance changed,
         // or nothing has been remembered yet (the empty marker); otherwise the stored handler is
         // reused.
         boolean connectChanged = composer.changedInstance(callbacks) | composer.changedInstance(entry) | composer.changedInstance(item);
         Object connectClick = composer.rememberedValue();
         EmptyMarker empty = EmptyValue.marker;
         if (connectChanged || connectClick == empty) {
            connectClick = new ConnectionButtonClick(callbacks, entry, item, 0);
            composer.updateRememberedValue(connectClick);
         }

         Callback onConnectClick = (Callback)connectClick;
         ComposeProvider uiState = this.uiState;
         // The button is enabled only when the shared state is not busy and no operation is
         // active; both values are read fresh on each pass.
         EqualityKt.button(onConnectClick, null, !((AccountConnectorsState)uiState.getValue()).busy && ((OperationState)this.stateHolder.getValue()).activeOperation == null, null, null, null, null, null, ComposableLambdaFactory.create(-743536353, new ConnectionButtonLabel(item, 0), composer), composer, 805306368, 506);
         // A horizontal row holding the enable switch and its label, closed by the end(true) after
         // the label.
         BiasAlignmentFactory rowPolicy = BoxFactory.rowPolicy(rowArrangement, rowAlignment, composer, 48);
         int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
         CompositionLocalMap rowLocals = composer.currentLocalMap();
         SizedModifier rowModifier = CoroutineUtilsKt.materialize(composer, modifier);
         composer.startReusableNode();
         if (composer.inserting) {
            composer.createNode(nodeFactory);
         } else {
            composer.useNode();
         }

         NodeUpdater.set(setMeasurePolicy, composer, rowPolicy);
         NodeUpdater.set(setLocalMap, composer, rowLocals);
         RecomposeHelper.applyKeyHash(rowKeyHash, composer, setKeyHash, composer);
         NodeUpdater.set(setModifier, composer, rowModifier);
         Boolean trueValue = Boolean.TRUE;
         Boolean enabledOverride = this.enabledOverride;
         // Example: an override of null or FALSE gives checked = false; only TRUE gives true.
         boolean checked = EqualityKt.areEqual(enabledOverride, trueValue);
         // The switch handler does not capture the item, so only callbacks and entry are compared.
         boolean switchChanged = composer.changedInstance(callbacks) | composer.changedInstance(entry);
         Object switchChange = composer.rememberedValue();
         if (switchChanged || switchChange == empty) {
            switchChange = new EnabledSwitchChange(0, callbacks, entry);
            composer.updateRememberedValue(switchChange);
         }

         Function1Callback onCheckedChange = (Function1Callback)switchChange;
         boolean enabled = this.enabled;
         SwitchControl.show(checked, onCheckedChange, null, enabled, null, composer, 0, 52);
         TextComponent.show(StringResolver.stringResource(R.string.account_connectors_enabled, composer), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
         composer.end(true);
         boolean allowPolicyOverride = this.allowPolicyOverride;
         ConnectorPolicy policy = this.policy;
         // The locked note is shown only when overrides are disallowed and a member policy is
         // present.
         if (allowPolicyOverride || (policy != null ? policy.getMember() : null) == null) {
            composer.startReplaceGroup(-612558445);
            composer.end(false);
         } else {
            composer.startReplaceGroup(-612688180);
            TextComponent.show(StringResolver.stringResource(R.string.account_connectors_policy_locked, composer), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
            composer.end(false);
         }

         boolean toolsChanged = composer.changedInstance(callbacks) | composer.changedInstance(entry);
         Object toolsClick = composer.rememberedValue();
         if (toolsChanged || toolsClick == empty) {
            toolsClick = new ToolsButtonClick(0, callbacks, entry);
            composer.updateRememberedValue(toolsClick);
         }

         // The tools button is disabled while the shared state lists this entry's slug as loading.
         EqualityKt.outlinedButton((Callback)toolsClick, null, !((AccountConnectorsState)uiState.getValue()).loadingSlugs.contains(entry.getSlug()), null, null, null, null, ButtonLabels.toolsLabel, composer, 805306368, 506);
         // No entry for the slug means tools were not loaded, and nothing is shown; an empty list
         // shows the no-tools message instead.
         List toolList = (List)((AccountConnectorsState)uiState.getValue()).toolsBySlug.get(entry.getSlug());
         if (toolList == null) {
            composer.startReplaceGroup(-612100142);
            composer.end(false);
         } else {
            // This group stays open until the last end call in this branch; the loop's group
            // opened below is closed just before it.
            composer.startReplaceGroup(-612100141);
            if (toolList.isEmpty()) {
               composer.startReplaceGroup(1664125402);
               TextComponent.show(StringResolver.stringResource(R.string.account_connectors_no_tools, composer), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
            } else {
               composer.startReplaceGroup(48335650);
            }

            composer.end(false);
            composer.startReplaceGroup(950091488);

            // Each tool emits a row node holding a switch and a weighted text column, both closed
            // by the two end(true) calls at the bottom of the loop.
            for (ConnectorTool tool : (List<ConnectorTool>)toolList) {
               ConnectorPolicy member;
               Map<String, List<String>> tools;
               List allowedTools;
               // Any null along policy, member and its tools map leaves the list null, which
               // becomes the empty list below, so no tool is marked as listed.
               if (policy != null && (member = policy.getMember()) != null && (tools = member.getTools()) != null) {
                  allowedTools = tools.get(entry.getSlug());
               } else {
                  allowedTools = null;
               }

               if (allowedTools == null) {
                  allowedTools = EmptyLists.instance;
               }

               // Being listed for this slug turns the tool switch off; the flag does not affect
               // whether the switch is enabled.
               boolean contains = allowedTools.contains(tool.getSlug());
               // a tool is locked when any inherited policy disables it
               boolean locked = false;
               // With no policy or an empty or null inherited list, the tool is never locked; the
               // scan stops at the first inherited policy that disables it.
               if (policy != null) {
                  List<ConnectorPolicy> inherited = policy.getInherited();
                  if (inherited != null && !inherited.isEmpty()) {
                     Iterator<ConnectorPolicy> iterator = inherited.iterator();

                     while (iterator.hasNext()) {
                        if (!iterator.next().toolEnabled(entry.getSlug(), tool)) {
                           locked = true;
                           break;
                        }
                     }
                  }
               }

               BiasAlignmentFactory toolRowPolicy = BoxFactory.rowPolicy(rowArrangement, rowAlignment, composer, 48);
               int toolRowKeyHash = Long.hashCode(composer.compoundKeyHash);
               CompositionLocalMap toolRowLocals = composer.currentLocalMap();
               SizedModifier toolRowModifier = CoroutineUtilsKt.materialize(composer, modifier);
               ComposeRuntimeCompanion.instance.getClass();
               composer.startReusableNode();
               if (composer.inserting) {
                  composer.createNode(nodeFactory);
               } else {
                  composer.useNode();
               }

               NodeUpdater.set(setMeasurePolicy, composer, toolRowPolicy);
               NodeUpdater.set(setLocalMap, composer, toolRowLocals);
               RecomposeHelper.applyKeyHash(toolRowKeyHash, composer, setKeyHash, composer);
               NodeUpdater.set(setModifier, composer, toolRowModifier);
               Boolean toolTrueValue = Boolean.TRUE;
               // Example: override TRUE, tool not listed and not locked gives checked; if the tool
               // is listed or any inherited policy disables it, unchecked.
               boolean toolChecked = EqualityKt.areEqual(enabledOverride, toolTrueValue) && !contains && !locked;
               // Example: enabled true and override TRUE but locked gives a disabled switch; the
               // listed flag is not consulted here.
               boolean toolEnabled = enabled && EqualityKt.areEqual(enabledOverride, toolTrueValue) && !locked;
               // This handler also captures the UI state holder and the tool, so a change to
               // either rebuilds it.
               boolean toolChanged = composer.changed(uiState) | composer.changedInstance(entry) | composer.changedInstance(tool) | composer.changedInstance(callbacks);
               Object toolChange = composer.rememberedValue();
               if (toolChanged || toolChange == empty) {
                  toolChange = new ToolSwitchChange(entry, tool, callbacks, uiState);
                  composer.updateRememberedValue(toolChange);
               }

               SwitchControl.show(toolChecked, (Function1Callback)toolChange, null, toolEnabled, null, composer, 0, 52);
               // Weight 1 with fill is passed as the text column's modifier, making it the row's
               // weighted child.
               WeightModifierSpec weight = new WeightModifierSpec(1.0F, true);
               LayoutResult toolColumnPolicy = RowLayout.measurePolicy(AlignmentCompanion.columnArrangement, columnAlignment, composer, 0);
               int toolColumnKeyHash = Long.hashCode(composer.compoundKeyHash);
               CompositionLocalMap toolColumnLocals = composer.currentLocalMap();
               SizedModifier toolColumnModifier = CoroutineUtilsKt.materialize(composer, weight);
               composer.startReusableNode();
               if (composer.inserting) {
                  composer.createNode(nodeFactory);
               } else {
                  composer.useNode();
               }

               NodeUpdater.set(setMeasurePolicy, composer, toolColumnPolicy);
               NodeUpdater.set(setLocalMap, composer, toolColumnLocals);
               RecomposeHelper.applyKeyHash(toolColumnKeyHash, composer, setKeyHash, composer);
               NodeUpdater.set(setModifier, composer, toolColumnModifier);
               TextComponent.show(tool.getName(), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
               // Locked tools get the same policy-locked note used for the connector as a whole.
               if (locked) {
                  composer.startReplaceGroup(-981488508);
                  TextComponent.show(StringResolver.stringResource(R.string.account_connectors_policy_locked, composer), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                  composer.end(false);
               } else {
                  composer.startReplaceGroup(-981221350);
                  composer.end(false);
               }

               String description = tool.getDescription();
               CompositionLocalKey typographyKey = TypographyKey.local;
               TextComponent.show(description, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, ((Typography)composer.consume(typographyKey)).bodyStyle, composer, 0, 0, 131070);
               TextComponent.show(tool.getFacet(), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, ((Typography)composer.consume(typographyKey)).labelStyle, composer, 0, 0, 131070);
               // The first end closes the text column, the second the tool row.
               composer.end(true);
               composer.end(true);
            }

            // Closes the loop group, then the group opened for the loaded-tools branch.
            composer.end(false);
            composer.end(false);
         }

         // Closes the outer padded column.
         composer.end(true);
      } else {
         composer.skipToGroupEnd();
      }

      return NullableStrings.instance;
   }
}

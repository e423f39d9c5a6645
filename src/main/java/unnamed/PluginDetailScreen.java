/*
 * Renders a plugin detail bottom sheet as a three-argument composable lambda. Variant 0 builds the
 * sheet with a title and hands its body to a second instance built as variant 1, which draws that
 * body. The body shows the non-blank detail rows separated by dividers, an optional loading row, a
 * diagnostics list, editable settings with a button bound to onBack, and a footer dismiss button.
 * Setting values are looked up by key in settingValues, and edits go through onSettingChange. Both
 * variants skip their content when the composer reports that the body need not run.
 */
package unnamed;

import com.m57.hermescontrol.data.model.PluginInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import online.turkservis.aiturk.mobil.R;

public final class PluginDetailScreen implements Lambda3 {
    public final PluginInfo plugin;
    public final boolean isLoading;
    public final PluginSettings state;
    public final boolean isEnabled;
    public final Lambda0 onBack;
    public final StatusColors colors;
    public final Map settingValues;
    public final Lambda2 onSettingChange;
    public final Lambda0 onDismiss;
    /**
     * 0 selects the sheet wrapper and 1 the sheet body. It is set by whichever constructor was
     * used.
     */
    public final int variant;

    /**
     * Builds variant 1, the sheet body. The argument order differs from the other constructor, and
     * only that order tells the two apart.
     */
    public PluginDetailScreen(PluginInfo plugin, boolean isLoading, PluginSettings state, boolean isEnabled, Lambda0 onBack, StatusColors colors, Map settingValues, Lambda2 onSettingChange, Lambda0 onDismiss) {
        this.variant = 1;
        this.plugin = plugin;
        this.isLoading = isLoading;
        this.state = state;
        this.isEnabled = isEnabled;
        this.onBack = onBack;
        this.colors = colors;
        this.settingValues = settingValues;
        this.onSettingChange = onSettingChange;
        this.onDismiss = onDismiss;
    }

    /**
     * Builds variant 0, the sheet wrapper.
     */
    public PluginDetailScreen(Lambda0 onBack, PluginInfo plugin, boolean isLoading, PluginSettings state, boolean isEnabled, Lambda0 onDismiss, StatusColors colors, Map settingValues, Lambda2 onSettingChange) {
        this.variant = 0;
        this.onBack = onBack;
        this.plugin = plugin;
        this.isLoading = isLoading;
        this.state = state;
        this.isEnabled = isEnabled;
        this.onDismiss = onDismiss;
        this.colors = colors;
        this.settingValues = settingValues;
        this.onSettingChange = onSettingChange;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int variant = this.variant;
        // Both variants return UnitValue.INSTANCE on every path.
        UnitValue unit = UnitValue.INSTANCE;
        switch (variant) {
            case 0: {
                ComposeScope scope = (ComposeScope) obj;
                UiComposer composer = (UiComposer) obj2;
                int flags = (Integer) obj3;
                scope.getClass();
                // shouldExecute decides from flags whether the body must run; if it need not,
                // skipToGroupEnd keeps the previous output. When it runs, the sheet gets a title
                // built from the plugin, and its dismiss request is wrapped in DismissAction
                // around onBack.
                if (composer.shouldExecute(flags & 1, (flags & 0x11) != 16)) {
                    PluginInfo pluginInfo;
                    Lambda0 onBack;
                    // The sheet content swaps the callbacks: the sheet's dismiss becomes the inner save action.
                    SheetComposables.bottomSheet(null,
                            ComposableLambdaFactory.composableLambda(-1333882869, new PluginDetailTitle(pluginInfo = this.plugin, 0), composer),
                            new DismissAction(onBack = this.onBack), false, null, false, false, null, null,
                            ComposableLambdaFactory.composableLambda(505114784,
                                    new PluginDetailScreen(pluginInfo, this.isLoading, this.state, this.isEnabled, onDismiss, this.colors,
                                            this.settingValues, this.onSettingChange, onBack),
                                    composer),
                            composer, 805503024, 473);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                // These four node setters are read once and reused for every node the body emits:
                // the outer column, each row column, the loading row and the footer row.
                NodeSetter setModifier = UiDefaults.setModifier;
                NodeSetter setCompositeKeyHash = UiDefaults.setCompositeKeyHash;
                NodeSetter setLocalMap = UiDefaults.setLocalMap;
                NodeSetter setMeasurePolicy = UiDefaults.setMeasurePolicy;
                SheetColumnScope scope = (SheetColumnScope) obj;
                UiComposer composer = (UiComposer) obj2;
                int flags = (Integer) obj3;
                HorizontalAlign start = UiDefaults.start;
                // The getClass() call acts as a null check on the column scope.
                scope.getClass();
                if (composer.shouldExecute(flags & 1, (flags & 0x11) != 16)) {
                    ModifierCompanion modifier = ModifierCompanion.instance;
                    // The content fills the width, scrolls vertically using a remembered scroll
                    // state, and gets 16 of padding.
                    SizedModifier contentModifier = SizeModifiers.padding(
                            DetailRowsHelper.verticalScroll(ModifierBuilder.fillMaxWidth(modifier, 1.0F),
                                    DetailRowsHelper.rememberScrollState(composer), true, true),
                            16.0F);
                    // Children are stacked with 16 spacing and aligned to the start.
                    ColumnMeasurePolicy columnPolicy = ColumnLayout.measurePolicy(new SpacedArrangement(16.0F, true, new LayoutLambda(8)), start, composer, 6);
                    // The key hash, the current locals and the materialized modifier are computed
                    // before the node starts, and are written onto it by the setters that follow.
                    int keyHash = Long.hashCode(composer.compoundKeyHash);
                    LocalValues localValues = composer.currentLocalMap();
                    SizedModifier materialized = LayoutPolicy.materialize(composer, contentModifier);
                    NodeCompanion.instance.getClass();
                    // Emit the outer column node.
                    composer.startReusableNode();
                    boolean inserting = composer.inserting;
                    ProviderSwitch nodeFactory = ComposeNodeConstants.nodeFactory;
                    // When the composer is inserting, a new node is created from the factory. On
                    // recomposition the existing node is reused, and the setters below update it
                    // in place.
                    if (inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    // The measure policy, locals, composite key and modifier apply to the node
                    // just started, so they must come after createNode or useNode.
                    NodeUpdater.set(setMeasurePolicy, composer, columnPolicy);
                    NodeUpdater.set(setLocalMap, composer, localValues);
                    RecomposeHelper.setCompositeKey(keyHash, composer, setCompositeKeyHash, composer);
                    NodeUpdater.set(setModifier, composer, materialized);
                    PluginInfo.Companion companion = PluginInfo.Companion;
                    // Four detail rows are built, for version, source, status and description.
                    // Only the status row carries a tone, derived from the runtime status.
                    DetailRow[] rows = new DetailRow[4];
                    PluginInfo pluginInfo = this.plugin;
                    pluginInfo.getClass();
                    // Labels are resolved from string resources through the composer.
                    rows[0] = new DetailRow(StringResolver.resolve(R.string.detail_dialog_version, composer), pluginInfo.getVersion());
                    rows[1] = new DetailRow(StringResolver.resolve(R.string.detail_dialog_source, composer), pluginInfo.getSource());
                    rows[2] = new DetailRow(StringResolver.resolve(R.string.detail_dialog_status, composer), pluginInfo.getRuntimeStatus(),
                            ComposableLambdaFactory.statusTone(pluginInfo.getRuntimeStatus()));
                    rows[3] = new DetailRow(StringResolver.resolve(R.string.detail_dialog_description, composer), pluginInfo.getDescription());
                    Iterable iterable = (Iterable) CollectionUtils.listOf(rows);
                    // Only rows with a non-blank value are shown.
                    ArrayList visibleRows = new ArrayList<>();
                    for (Object item : iterable) {
                        String value = ((DetailRow) item).value;
                        // A null or blank value drops the row. For example, a plugin with no
                        // description yields three rows.
                        if (value != null && !TextChecks.isBlank(value)) {
                            visibleRows.add(item);
                        }
                    }
                    // The whole rows loop runs inside one replace group, which is closed right
                    // after the loop.
                    composer.startReplaceGroup(2143998647);
                    int size = visibleRows.size();
                    int index = 0;
                    int position = 0;
                    while (position < size) {
                        Object item = visibleRows.get(position);
                        position++;
                        int nextIndex = index + 1;
                        // index counts visible rows. A negative value means the count overflowed,
                        // and throwIndexOverflow reports that.
                        if (index < 0) {
                            CollectionUtils.throwIndexOverflow();
                            throw null;
                        }
                        DetailRow row = (DetailRow) item;
                        String label = row.label;
                        String value = row.value;
                        StatusTone tone = row.tone;
                        // A divider goes before every row except the first, so three visible rows
                        // get two dividers. The empty group in the else branch keeps each branch
                        // in its own keyed group.
                        if (index > 0) {
                            composer.startReplaceGroup(1076818915);
                            Dividers.horizontalDivider(null, 0.0F, 0L, composer, 0, 7);
                            composer.end(false);
                        } else {
                            composer.startReplaceGroup(1076890990);
                            composer.end(false);
                        }
                        // Each row is its own column node with 2 spacing, holding a label text and
                        // a value text.
                        ColumnMeasurePolicy rowPolicy = ColumnLayout.measurePolicy(new SpacedArrangement(2.0F, true, new LayoutLambda(8)), start, composer, 6);
                        int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
                        LocalValues rowLocals = composer.currentLocalMap();
                        SizedModifier rowModifier = LayoutPolicy.materialize(composer, modifier);
                        NodeCompanion.instance.getClass();
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(nodeFactory);
                        } else {
                            composer.useNode();
                        }
                        NodeUpdater.set(setMeasurePolicy, composer, rowPolicy);
                        NodeUpdater.set(setLocalMap, composer, rowLocals);
                        RecomposeHelper.setCompositeKey(rowKeyHash, composer, setCompositeKeyHash, composer);
                        NodeUpdater.set(setModifier, composer, rowModifier);
                        LocalKey typographyKey = TypographyLocals.local;
                        // Typography and colors are read from composition locals through consume.
                        TextStyleSpec labelStyle = ((TextStyles) composer.consume(typographyKey)).labelStyle;
                        FontWeightValue weight = FontWeightValue.emphasized;
                        LocalKey colorsKey = ColorLocals.local;
                        TextComposable.text(label, null, ((ThemeColors) composer.consume(colorsKey)).mutedText, 0L, null, weight, null, 0L, null, 0L, 0, false, 0, 0, null,
                                labelStyle, composer, 1572864, 0, 131002);
                        // A null value would print as an empty string, but the rows that survive
                        // the filter always have a value.
                        String shownValue = value == null ? "" : value;
                        TextStyleSpec bodyStyle = ((TextStyles) composer.consume(typographyKey)).bodyStyle;
                        // Tone ordinal 0 uses the theme's muted text color. Ordinals 1 to 5 map to
                        // the primary, secondary, tertiary, error and outline colors of the
                        // palette, and any other ordinal throws through noBranchMatched.
                        int ordinal = tone.ordinal();
                        long valueColor;
                        // The value color follows the row's status tone.
                        if (ordinal != 0) {
                            StatusColors palette = this.colors;
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    if (ordinal != 3) {
                                        if (ordinal != 4) {
                                            if (ordinal != 5) {
                                                throw InlineHelpers.noBranchMatched(1492914046, composer, false);
                                            }
                                            composer.startReplaceGroup(1492927109);
                                            composer.end(false);
                                            valueColor = palette.outline;
                                        } else {
                                            composer.startReplaceGroup(1492924450);
                                            composer.end(false);
                                            valueColor = palette.error;
                                        }
                                    } else {
                                        composer.startReplaceGroup(1492921859);
                                        composer.end(false);
                                        valueColor = palette.tertiary;
                                    }
                                } else {
                                    composer.startReplaceGroup(1492919173);
                                    composer.end(false);
                                    valueColor = palette.secondary;
                                }
                            } else {
                                composer.startReplaceGroup(1492916421);
                                composer.end(false);
                                valueColor = palette.primary;
                            }
                        } else {
                            composer.startReplaceGroup(1492930190);
                            valueColor = ((ThemeColors) composer.consume(colorsKey)).mutedText;
                            composer.end(false);
                        }
                        TextComposable.text(shownValue, null, valueColor, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0,
                                131066);
                        // end(true) closes the row node opened by startReusableNode.
                        composer.end(true);
                        index = nextIndex;
                    }
                    // Closes the rows group opened before the loop.
                    composer.end(false);
                    // While loading, a full-width, vertically centered row with a 24-sized
                    // progress indicator and a loading label follows the details.
                    if (this.isLoading) {
                        SpacerHelper.groupWithSpacer(8.0F, 2040927319, composer, composer, modifier);
                        SizedModifier loadingModifier = ModifierBuilder.fillMaxWidth(modifier, 1.0F);
                        RowMeasurePolicy loadingPolicy = RowLayout.measurePolicy(Arrangements.start, UiDefaults.rowCenter, composer, 54);
                        int loadingKeyHash = Long.hashCode(composer.compoundKeyHash);
                        LocalValues loadingLocals = composer.currentLocalMap();
                        SizedModifier loadingMaterialized = LayoutPolicy.materialize(composer, loadingModifier);
                        NodeCompanion.instance.getClass();
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(nodeFactory);
                        } else {
                            composer.useNode();
                        }
                        NodeUpdater.set(setMeasurePolicy, composer, loadingPolicy);
                        NodeUpdater.set(setLocalMap, composer, loadingLocals);
                        RecomposeHelper.setCompositeKey(loadingKeyHash, composer, setCompositeKeyHash, composer);
                        NodeUpdater.set(setModifier, composer, loadingMaterialized);
                        ProgressIndicators.circular(ModifierBuilder.size(modifier, 24.0F), 0L, 0.0F, 0L, 0, 0.0F, composer, 6, 62);
                        String loadingText = RecomposeHelper.spacerThenString(8.0F, R.string.plugins_settings_loading, composer, composer, modifier);
                        TextStyleSpec bodyStyle = ((TextStyles) composer.consume(TypographyLocals.local)).bodyStyle;
                        TextComposable.text(loadingText, null, ((ThemeColors) composer.consume(ColorLocals.local)).mutedText, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0,
                                null, bodyStyle, composer, 0, 0, 131066);
                        composer.end(true);
                        composer.end(false);
                    } else {
                        // When not loading, an empty group stands in for the loading row.
                        composer.startReplaceGroup(2041747052);
                        composer.end(false);
                    }
                    PluginSettings settings = this.state;
                    List diagnostics;
                    // With no settings state, the diagnostics fall back to the shared empty list
                    // and the section is left out.
                    if (settings != null) {
                        diagnostics = settings.diagnostics;
                    } else {
                        diagnostics = null;
                    }
                    List items = EmptyItems.instance;
                    if (diagnostics == null) {
                        diagnostics = items;
                    }
                    // The diagnostics section draws a divider, an emphasized heading and then one
                    // row per diagnostic, in list order.
                    if (!((Collection) diagnostics).isEmpty()) {
                        composer.startReplaceGroup(2041945824);
                        Dividers.horizontalDivider(null, 0.0F, 0L, composer, 0, 7);
                        String heading = StringResolver.resolve(R.string.plugins_diagnostics_heading, composer);
                        TextStyleSpec headingStyle = ((TextStyles) composer.consume(TypographyLocals.local)).headingStyle;
                        TextComposable.text(heading, null, 0L, 0L, null, FontWeightValue.emphasized, null, 0L, null, 0L, 0, false, 0, 0, null, headingStyle, composer,
                                1572864, 0, 131006);
                        for (Diagnostic diagnostic : (List<Diagnostic>) diagnostics) {
                            DiagnosticCompanion diagnosticCompanion = Diagnostic.Companion;
                            PluginRows.diagnosticRow(diagnostic, composer, 0);
                        }
                        composer.end(false);
                    } else {
                        // An empty group stands in for the omitted diagnostics section.
                        composer.startReplaceGroup(2042418636);
                        composer.end(false);
                    }
                    // items still holds the shared empty list here, so a null state or a null
                    // settings list also hides the settings section.
                    List settingList = null;
                    if (settings != null) {
                        settingList = settings.settings;
                    }
                    if (settingList != null) {
                        items = settingList;
                    }
                    if (!((Collection) items).isEmpty()) {
                        composer.startReplaceGroup(2042647881);
                        Dividers.horizontalDivider(null, 0.0F, 0L, composer, 0, 7);
                        String heading = StringResolver.resolve(R.string.plugins_settings_heading, composer);
                        TextStyleSpec headingStyle = ((TextStyles) composer.consume(TypographyLocals.local)).headingStyle;
                        TextComposable.text(heading, null, 0L, 0L, null, FontWeightValue.emphasized, null, 0L, null, 0L, 0, false, 0, 0, null, headingStyle, composer,
                                1572864, 0, 131006);
                        // The setting rows are emitted inside their own replace group, which is
                        // closed after the loop.
                        composer.startReplaceGroup(2144111972);
                        Iterator iterator = ((Iterable) items).iterator();
                        boolean enabled;
                        while (true) {
                            boolean hasNext = iterator.hasNext();
                            // enabled is assigned before the hasNext check, so it is already set
                            // for the button after the loop.
                            enabled = this.isEnabled;
                            if (!hasNext) {
                                break;
                            }
                            PluginSetting setting = (PluginSetting) iterator.next();
                            String key = setting.key;
                            // A setting with no stored value is shown as an empty string.
                            String stored = (String) this.settingValues.get(key);
                            String current = stored == null ? "" : stored;
                            // A row is editable only when isEnabled is false.
                            boolean editable = !enabled;
                            Lambda2 onChange = this.onSettingChange;
                            // The change lambda is recreated only when onSettingChange or the
                            // setting instance has changed, or when nothing is remembered yet.
                            // Otherwise the remembered instance is reused across recompositions.
                            boolean invalid = composer.changed(onChange) | composer.changedInstance(setting);
                            Object remembered = composer.rememberedValue();
                            if (invalid || remembered == ComposerSentinels.EMPTY) {
                                remembered = new CapturingLambda(23, onChange, setting);
                                composer.updateRememberedValue(remembered);
                            }
                            // The remembered value is cast to the one-argument change callback
                            // that settingRow expects.
                            Lambda1 onValueChange = (Lambda1) remembered;
                            SettingCompanion settingCompanion = PluginSetting.Companion;
                            PluginRows.settingRow(setting, current, editable, onValueChange, composer, 8);
                        }
                        composer.end(false);
                        // After the settings comes an end-aligned button that calls onBack. It is
                        // enabled only when isEnabled is false.
                        HorizontalAlign endAlign = UiDefaults.end;
                        AlignModifier alignModifier = new AlignModifier(endAlign);
                        // The button content is built as a keyed composable lambda that receives
                        // enabled.
                        LambdaHolder buttonContent = ComposableLambdaFactory.composableLambda(1361729049, new ContentLambda(enabled, 21), composer);
                        EqualityKt.button(this.onBack, alignModifier, !enabled, null, null, null, null, null, buttonContent, composer, 805306368, 504);
                        composer.end(false);
                    } else {
                        // An empty group stands in for the omitted settings section.
                        composer.startReplaceGroup(2044034604);
                        composer.end(false);
                    }
                    // The footer row fills the width and places its content at the end. It holds a
                    // text button that calls onDismiss.
                    SizedModifier footerModifier = ModifierBuilder.fillMaxWidth(modifier, 1.0F);
                    RowMeasurePolicy footerPolicy = RowLayout.measurePolicy(Arrangements.end, UiDefaults.rowTop, composer, 6);
                    int footerKeyHash = Long.hashCode(composer.compoundKeyHash);
                    LocalValues footerLocals = composer.currentLocalMap();
                    SizedModifier footerMaterialized = LayoutPolicy.materialize(composer, footerModifier);
                    NodeCompanion.instance.getClass();
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(nodeFactory);
                    } else {
                        composer.useNode();
                    }
                    NodeUpdater.set(setMeasurePolicy, composer, footerPolicy);
                    NodeUpdater.set(setLocalMap, composer, footerLocals);
                    RecomposeHelper.setCompositeKey(footerKeyHash, composer, setCompositeKeyHash, composer);
                    NodeUpdater.set(setModifier, composer, footerMaterialized);
                    LambdaHolder dismissContent = SizeModifiers.dismissButtonContent;
                    EqualityKt.textButton(onDismiss, null, false, null, null, null, dismissContent, composer, 805306368, 510);
                    // The first end(true) closes the footer row node, and the second closes the
                    // outer column node.
                    composer.end(true);
                    composer.end(true);
                    return unit;
                }
                composer.skipToGroupEnd();
                return unit;
            }
        }
    }
}

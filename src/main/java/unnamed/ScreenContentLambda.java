/*
 * Bundles many unrelated three-argument callbacks into one class. The constructor stores a kind
 * code and two captured objects, and invoke switches on that code to pick a body, casting the
 * captured objects and the three arguments to the types that body expects. Most kinds emit UI
 * through a composer: they test the changed-flag bits, then either skip to the group end or build
 * nodes, and they cache callbacks in remembered slots keyed on the captured view model. Other
 * kinds compute a pager snap bound, draw math boxes, apply a typeface span, or return a modifier.
 * Kind 7 builds the navigation registry and wraps each screen entry in a new kind-6 instance, so
 * those two kinds work as a pair.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Spannable;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import com.m57.hermescontrol.AccountConnectorsScreen;
import com.m57.hermescontrol.AiturkPairScreen;
import com.m57.hermescontrol.AuthLoginScreen;
import com.m57.hermescontrol.GroupChatKey;
import com.m57.hermescontrol.KanbanTaskDetailKey;
import com.m57.hermescontrol.LandingScreen;
import com.m57.hermescontrol.MemoryProviderDetailKey;
import com.m57.hermescontrol.SettingsAbout;
import com.m57.hermescontrol.SettingsAppearance;
import com.m57.hermescontrol.SettingsBehavior;
import com.m57.hermescontrol.SettingsChat;
import com.m57.hermescontrol.SettingsConnection;
import com.m57.hermescontrol.SettingsLanguage;
import com.m57.hermescontrol.SettingsVault;
import com.m57.hermescontrol.ToolsetDetailKey;
import com.m57.hermescontrol.data.model.MoaConfigResponse;
import com.m57.hermescontrol.data.model.VaultSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import online.turkservis.aiturk.mobil.R;

/**
 * Three-argument lambdas shared by several screens; {@code kind} selects which body runs.
 */
public final class ScreenContentLambda implements CoroutineFunction3 {
    /**
     * First captured object. Its type depends on kind: usually a view model, a state holder, a
     * callback or a list. The selected body casts it on every call, so a value of the wrong type
     * only fails at that cast.
     */
    public final Object captured;
    /**
     * Selects the body that invoke runs. Kinds 12 to 15 and 17 delegate to the private builders,
     * and 0 to 11 and 16 run inline. Any other value falls into the default branch, which builds
     * the selection pointer modifier.
     */
    public final int kind;
    /**
     * Second captured object, most often a compose state provider. The bodies call getValue on it
     * during each invocation, so they see the current state rather than a copy taken at
     * construction time.
     */
    public final Object state;

    /**
     * Stores the tag and both captured objects as given. Nothing checks that they suit each other.
     * A wrong pairing shows up only as a ClassCastException when invoke casts them for the chosen
     * kind.
     */
    public ScreenContentLambda(int tag, Object captured2, Object state2) {
        this.kind = tag;
        this.captured = captured2;
        this.state = state2;
    }

    /**
     * Emits a horizontally centered column with an optional footer line and a full-width load-more
     * text button. captured must be the search view model and state the search UI state provider.
     * p1 is the item scope, which is only null-checked, p2 the composer and p3 the changed flags.
     */
    private final Object buildSearchContent(Object p1, Object p2, Object p3) {
        SearchViewModel viewModel = (SearchViewModel) this.captured;
        MutableComposeProvider uiState = (MutableComposeProvider) this.state;
        ItemScope scope = (ItemScope) p1;
        UiComposer composer = (UiComposer) p2;
        int changedFlags = (Integer) p3;
        scope.getClass();
        // The second argument is false only when bit 0x10 is set and bit 0x1 is clear. Flags 16
        // give 16 & 0x11 = 16, so the comparison is false and the composer may skip. Flags 0 or 17
        // give true, and the body runs.
        if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
            HorizontalAlign alignment = LayoutKeys.centerHorizontally;
            ColumnMeasure measure = ColumnLayout.measurePolicy(Arrangements.top, alignment, composer, 48);
            // The compound key hash is narrowed to an int with Long.hashCode before the node
            // opens. It is then written onto the node through setKeyHash together with the other
            // node properties.
            int hashCode = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            ModifierRoot root = ModifierRoot.instance;
            UiModifier modifier = ModifierMaterializer.materialize(composer, root);
            UiNode.factory.getClass();
            // Opens the layout node for the column. While the composer is inserting, a new node is
            // created from the layout-node constructor; otherwise the node already at this slot is
            // reused. The endGroup(true) near the end of the method closes it.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeConstructors.layoutNode);
            } else {
                composer.useNode();
            }
            // The node receives its measure policy, locals, key hash and materialized modifier in
            // this order. applyKeyHash runs right after the hash is stored.
            NodeUpdater.set(LayoutKeys.setMeasurePolicy, composer, measure);
            NodeUpdater.set(LayoutKeys.setLocals, composer, locals);
            Integer keyHash = hashCode;
            NodeUpdater.set(LayoutKeys.setKeyHash, composer, keyHash);
            NodeUpdater.applyKeyHash(composer);
            NodeUpdater.set(LayoutKeys.setModifier, composer, modifier);
            // A null footer still opens and closes an empty group under its own key. Both branches
            // therefore leave a balanced start/end pair before the remembered slot read below.
            String footer = ((SearchUiState) uiState.getValue()).footerText;
            if (footer == null) {
                composer.startGroup(-579571440);
                composer.endGroup(false);
            } else {
                composer.startGroup(-579571439);
                TextLabel.show(footer, null, ((ColorPalette) composer.consume(PaletteLocal.current)).subtle, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                        composer, 0, 0, 262138);
                composer.endGroup(false);
            }
            // The load-more reference is rebuilt only when the view model instance changed or the
            // slot still holds the empty sentinel. Otherwise the stored reference is reused, so
            // the button receives the same callback object on every pass.
            boolean viewModelChanged = composer.changedInstance(viewModel);
            Object loadMore = composer.rememberedValue();
            if (viewModelChanged || loadMore == ComposerSlots.empty) {
                NoArgFunctionRef ref = new NoArgFunctionRef(0, viewModel, SearchViewModel.class, "loadMoreSearch", "loadMoreSearch()V", 0, 0, 11);
                composer.updateRememberedValue(ref);
                loadMore = ref;
            }
            CallableRef loadMoreRef = (CallableRef) loadMore;
            // The button is passed enabled = false whenever loadingMore is true, and true
            // otherwise.
            boolean enabled = !((SearchUiState) uiState.getValue()).loadingMore;
            // Tags the full-width modifier with "search_load_more" so tests can locate the button.
            UiModifier buttonModifier = TestTags.withTag(Sizing.fillWidth(root, 1.0F), "search_load_more");
            // The button label is a content lambda over the same UI state provider, memoized under
            // a fixed key. It can therefore read state when it renders without this method passing
            // values in.
            Buttons.textButton((Action0) loadMoreRef, buttonModifier, enabled, null, null, null, LambdaMemo.remember(1008835995, new ContentLambda(uiState, 24), composer), composer, 805306416, 504);
            composer.endGroup(true);
        } else {
            // When the composer reports no relevant change, the whole column is skipped and its
            // earlier output stands.
            composer.skipToGroupEnd();
        }
        return UnitResult.instance;
    }

    /**
     * Builds the settings hub: a scrollable padded column that lists up to eight entries, each
     * with an icon, a title, an optional summary and a navigation action, followed by the settings
     * footer. captured is the outer modifier and state the settings UI state provider. p1, the
     * insets, is only null-checked.
     */
    private final Object buildSettingsHub(Object p1, Object p2, Object p3) {
        UiModifier outerModifier = (UiModifier) this.captured;
        ComposeProvider uiState = (ComposeProvider) this.state;
        InsetValues insets = (InsetValues) p1;
        UiComposer composer = (UiComposer) p2;
        int changedFlags = (Integer) p3;
        insets.getClass();
        if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
            // Starts from the outer modifier filled to full size, makes it vertically scrollable
            // with a remembered scroll state, then adds symmetric padding of 16 and 8.
            UiModifier modifier = Paddings.symmetric(Effects.verticalScroll(Sizing.fillSize(outerModifier, 1.0F), Effects.rememberScroll(composer), true, true), 16.0F, 8.0F);
            ColumnMeasure measure = ColumnLayout.measurePolicy(Arrangements.top, LayoutKeys.start, composer, 0);
            int hashCode = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier columnModifier = ModifierMaterializer.materialize(composer, modifier);
            UiNode.factory.getClass();
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeConstructors.layoutNode);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(LayoutKeys.setMeasurePolicy, composer, measure);
            NodeUpdater.set(LayoutKeys.setLocals, composer, locals);
            Integer keyHash = hashCode;
            NodeUpdater.set(LayoutKeys.setKeyHash, composer, keyHash);
            NodeUpdater.applyKeyHash(composer);
            NodeUpdater.set(LayoutKeys.setModifier, composer, columnModifier);
            // The list icon vector is built only when the static cache field is still null, and is
            // then stored there. Later calls from any instance reuse the cached vector instead of
            // rebuilding the path.
            ImageVectorRef listIcon = IconCache.listAlt;
            if (listIcon == null) {
                VectorBuilder builder = new VectorBuilder("AutoMirrored.Filled.ListAlt", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, true, 96);
                int fillType = VectorDefaults.defaultFillType;
                SolidFill fill = new SolidFill(BaseColors.black);
                PathSteps path = new PathSteps(1, false);
                path.moveTo(19.0F, 5.0F);
                path.verticalLineToRelative(14.0F);
                path.lineTo(5.0F, 19.0F);
                path.lineTo(5.0F, 5.0F);
                path.horizontalLineToRelative(14.0F);
                // This relative move is appended straight to the path's node list instead of
                // through a PathSteps helper. It still lands in order between the step before it
                // and the line that follows.
                RelativeMove move = new RelativeMove(1.1F, -2.0F);
                ArrayList nodes = path.nodes;
                nodes.add(move);
                path.lineTo(3.9F, 3.0F);
                path.curveToRelative(-0.5F, 0.0F, -0.9F, 0.4F, -0.9F, 0.9F);
                path.verticalLineToRelative(16.2F);
                path.curveToRelative(0.0F, 0.4F, 0.4F, 0.9F, 0.9F, 0.9F);
                path.horizontalLineToRelative(16.2F);
                path.curveToRelative(0.4F, 0.0F, 0.9F, -0.5F, 0.9F, -0.9F);
                path.lineTo(21.0F, 3.9F);
                path.curveToRelative(0.0F, -0.5F, -0.5F, -0.9F, -0.9F, -0.9F);
                path.close();
                path.moveTo(11.0F, 7.0F);
                path.horizontalLineToRelative(6.0F);
                path.verticalLineToRelative(2.0F);
                path.horizontalLineToRelative(-6.0F);
                path.lineTo(11.0F, 7.0F);
                path.close();
                ComposeShortcuts.rectStart(path, 11.0F, 11.0F, 6.0F, 2.0F);
                path.horizontalLineToRelative(-6.0F);
                path.verticalLineToRelative(-2.0F);
                path.close();
                path.moveTo(11.0F, 15.0F);
                path.horizontalLineToRelative(6.0F);
                path.verticalLineToRelative(2.0F);
                path.horizontalLineToRelative(-6.0F);
                path.close();
                ComposeShortcuts.rectStart(path, 7.0F, 7.0F, 2.0F, 2.0F);
                path.lineTo(7.0F, 9.0F);
                path.close();
                path.moveTo(7.0F, 11.0F);
                path.horizontalLineToRelative(2.0F);
                path.verticalLineToRelative(2.0F);
                path.lineTo(7.0F, 13.0F);
                path.close();
                ComposeShortcuts.rectStart(path, 7.0F, 15.0F, 2.0F, 2.0F);
                path.lineTo(7.0F, 17.0F);
                path.close();
                // Every subpath goes into one path with the black solid fill. The built vector is
                // written back to the cache before it is used for the entry.
                VectorBuilder.addPath(builder, nodes, 0, fill);
                listIcon = builder.build();
                IconCache.listAlt = listIcon;
            }
            String connectionTitle = UiText.string(R.string.settings_sec_connection, composer);
            String connectionSummary;
            // The connection summary appears only when at least one profile exists. With three
            // profiles, for example, the format string receives the argument 3. With none, the
            // summary stays null and the entry shows no summary text.
            if (!((Collection) ((SettingsUiState) uiState.getValue()).profiles).isEmpty()) {
                composer.startGroup(1481046235);
                connectionSummary = UiText.format(R.string.settings_summary_profiles, new Object[]{((SettingsUiState) uiState.getValue()).profiles.size()}, composer);
                composer.endGroup(false);
            } else {
                composer.startGroup(1481306325);
                composer.endGroup(false);
                connectionSummary = null;
            }
            // These navigation lambdas are remembered without any key: each is created on the
            // first pass and reused afterwards. Every one carries its own code for
            // SettingsNavLambda.
            Object connectionRemembered = composer.rememberedValue();
            EmptySlot empty = ComposerSlots.empty;
            if (connectionRemembered == empty) {
                connectionRemembered = new SettingsNavLambda(14);
                composer.updateRememberedValue(connectionRemembered);
            }
            Action0 connectionAction = (Action0) connectionRemembered;
            SettingsEntry connectionEntry = new SettingsEntry(listIcon, connectionTitle, connectionSummary, connectionAction);
            ImageVectorRef connectorsIcon = ScreenHelpersKt.connectorsIcon();
            String connectorsTitle = UiText.string(R.string.screen_account_connectors, composer);
            String connectorsSummary = UiText.string(R.string.account_connectors_summary, composer);
            Object connectorsRemembered = composer.rememberedValue();
            if (connectorsRemembered == empty) {
                connectorsRemembered = new SettingsNavLambda(15);
                composer.updateRememberedValue(connectorsRemembered);
            }
            Action0 connectorsAction = (Action0) connectorsRemembered;
            SettingsEntry connectorsEntry = new SettingsEntry(connectorsIcon, connectorsTitle, connectorsSummary, connectorsAction);
            Set screens = ScreenSet.screens;
            // When the account-connectors screen is not available, the entry is replaced by null.
            // The null slot is dropped later when the list is built.
            if (!ScreenSet.isAvailable(AccountConnectorsScreen.INSTANCE)) {
                connectorsEntry = null;
            }
            // Same lazy static cache pattern as the list icon, here for the palette icon.
            ImageVectorRef paletteIcon = PaletteIcon.cached;
            if (paletteIcon == null) {
                VectorBuilder builder = new VectorBuilder("Filled.Palette", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                int fillType = VectorDefaults.defaultFillType;
                SolidFill fill = new SolidFill(BaseColors.black);
                PathSteps path = ComposeShortcuts.pathFrom(12.0F, 2.0F);
                path.curveTo(6.49F, 2.0F, 2.0F, 6.49F, 2.0F, 12.0F);
                path.reflectiveCurveToRelative(4.49F, 10.0F, 10.0F, 10.0F);
                path.curveToRelative(1.38F, 0.0F, 2.5F, -1.12F, 2.5F, -2.5F);
                path.curveToRelative(0.0F, -0.61F, -0.23F, -1.2F, -0.64F, -1.67F);
                path.curveToRelative(-0.08F, -0.1F, -0.13F, -0.21F, -0.13F, -0.33F);
                path.curveToRelative(0.0F, -0.28F, 0.22F, -0.5F, 0.5F, -0.5F);
                path.horizontalLineTo(16.0F);
                path.curveToRelative(3.31F, 0.0F, 6.0F, -2.69F, 6.0F, -6.0F);
                path.curveTo(22.0F, 6.04F, 17.51F, 2.0F, 12.0F, 2.0F);
                path.close();
                path.moveTo(17.5F, 13.0F);
                path.curveToRelative(-0.83F, 0.0F, -1.5F, -0.67F, -1.5F, -1.5F);
                path.curveToRelative(0.0F, -0.83F, 0.67F, -1.5F, 1.5F, -1.5F);
                path.reflectiveCurveToRelative(1.5F, 0.67F, 1.5F, 1.5F);
                path.curveTo(19.0F, 12.33F, 18.33F, 13.0F, 17.5F, 13.0F);
                path.close();
                path.moveTo(14.5F, 9.0F);
                path.curveTo(13.67F, 9.0F, 13.0F, 8.33F, 13.0F, 7.5F);
                path.curveTo(13.0F, 6.67F, 13.67F, 6.0F, 14.5F, 6.0F);
                path.reflectiveCurveTo(16.0F, 6.67F, 16.0F, 7.5F);
                path.curveTo(16.0F, 8.33F, 15.33F, 9.0F, 14.5F, 9.0F);
                path.close();
                path.moveTo(5.0F, 11.5F);
                path.curveTo(5.0F, 10.67F, 5.67F, 10.0F, 6.5F, 10.0F);
                path.reflectiveCurveTo(8.0F, 10.67F, 8.0F, 11.5F);
                path.curveTo(8.0F, 12.33F, 7.33F, 13.0F, 6.5F, 13.0F);
                path.reflectiveCurveTo(5.0F, 12.33F, 5.0F, 11.5F);
                path.close();
                path.moveTo(11.0F, 7.5F);
                path.curveTo(11.0F, 8.33F, 10.33F, 9.0F, 9.5F, 9.0F);
                path.reflectiveCurveTo(8.0F, 8.33F, 8.0F, 7.5F);
                path.curveTo(8.0F, 6.67F, 8.67F, 6.0F, 9.5F, 6.0F);
                path.reflectiveCurveTo(11.0F, 6.67F, 11.0F, 7.5F);
                path.close();
                VectorBuilder.addPath(builder, path.nodes, 0, fill);
                paletteIcon = builder.build();
                PaletteIcon.cached = paletteIcon;
            }
            String appearanceTitle = UiText.string(R.string.settings_sec_appearance, composer);
            // The theme mode ordinal selects the summary: 0 gives the system text, 1 light and 2
            // dark. Any other ordinal throws the failure built by GroupFailures.noMatch, so a new
            // theme mode needs its own branch here.
            int themeOrdinal = ((SettingsUiState) uiState.getValue()).themeMode.ordinal();
            int themeGroupKey;
            int themeSummaryRes;
            if (themeOrdinal != 0) {
                if (themeOrdinal != 1) {
                    if (themeOrdinal != 2) {
                        throw GroupFailures.noMatch(1793616177, composer, false);
                    }
                    themeGroupKey = 1793623580;
                    themeSummaryRes = R.string.settings_summary_theme_dark;
                } else {
                    themeGroupKey = 1793620829;
                    themeSummaryRes = R.string.settings_summary_theme_light;
                }
            } else {
                themeGroupKey = 1793618014;
                themeSummaryRes = R.string.settings_summary_theme_system;
            }
            // groupedString reads the chosen string resource inside a group under the branch's
            // key, so each theme choice gets its own group.
            String themeSummary = GroupShortcuts.groupedString(composer, themeGroupKey, themeSummaryRes, composer, false);
            Object appearanceRemembered = composer.rememberedValue();
            if (appearanceRemembered == empty) {
                appearanceRemembered = new SettingsNavLambda(16);
                composer.updateRememberedValue(appearanceRemembered);
            }
            Action0 appearanceAction = (Action0) appearanceRemembered;
            SettingsEntry appearanceEntry = new SettingsEntry(paletteIcon, appearanceTitle, themeSummary, appearanceAction);
            ImageVectorRef languageIcon = SharedKt.languageIcon();
            String languageTitle = UiText.string(R.string.settings_sec_language, composer);
            String languageSummary = LocaleKt.languageLabel(((SettingsUiState) uiState.getValue()).language, composer);
            Object languageRemembered = composer.rememberedValue();
            if (languageRemembered == empty) {
                languageRemembered = new SettingsNavLambda(17);
                composer.updateRememberedValue(languageRemembered);
            }
            Action0 languageAction = (Action0) languageRemembered;
            SettingsEntry languageEntry = new SettingsEntry(languageIcon, languageTitle, languageSummary, languageAction);
            ImageVectorRef chatIcon = IconCache.chatIcon();
            String chatTitle = UiText.string(R.string.settings_sec_chat, composer);
            int chatGroupKey;
            int chatSummaryRes;
            // The chat summary follows the typing indicator flag, with separate groups and strings
            // for on and off.
            if (((SettingsUiState) uiState.getValue()).typingIndicator) {
                chatGroupKey = 1482978310;
                chatSummaryRes = R.string.settings_summary_typing_on;
            } else {
                chatGroupKey = 1483106309;
                chatSummaryRes = R.string.settings_summary_typing_off;
            }
            String chatSummary = GroupShortcuts.groupedString(composer, chatGroupKey, chatSummaryRes, composer, false);
            Object chatRemembered = composer.rememberedValue();
            if (chatRemembered == empty) {
                chatRemembered = new SettingsNavLambda(10);
                composer.updateRememberedValue(chatRemembered);
            }
            Action0 chatAction = (Action0) chatRemembered;
            SettingsEntry chatEntry = new SettingsEntry(chatIcon, chatTitle, chatSummary, chatAction);
            ImageVectorRef behaviorIcon = BehaviorIcon.icon();
            String behaviorTitle = UiText.string(R.string.settings_sec_behavior, composer);
            int behaviorGroupKey;
            int behaviorSummaryRes;
            // The behavior summary uses the off text only when send-on-enter, haptic feedback and
            // keep-screen-on are all false. Any one of them set gives the on text.
            if (!((SettingsUiState) uiState.getValue()).sendOnEnter && !((SettingsUiState) uiState.getValue()).hapticFeedback && !((SettingsUiState) uiState.getValue()).keepScreenOn) {
                behaviorGroupKey = 1483865964;
                behaviorSummaryRes = R.string.settings_summary_off;
            } else {
                behaviorGroupKey = 1483744909;
                behaviorSummaryRes = R.string.settings_summary_on;
            }
            String behaviorSummary = GroupShortcuts.groupedString(composer, behaviorGroupKey, behaviorSummaryRes, composer, false);
            Object behaviorRemembered = composer.rememberedValue();
            if (behaviorRemembered == empty) {
                behaviorRemembered = new SettingsNavLambda(11);
                composer.updateRememberedValue(behaviorRemembered);
            }
            Action0 behaviorAction = (Action0) behaviorRemembered;
            SettingsEntry behaviorEntry = new SettingsEntry(behaviorIcon, behaviorTitle, behaviorSummary, behaviorAction);
            ImageVectorRef vaultIcon = SharedKt.vaultIcon();
            String vaultTitle = UiText.string(R.string.settings_sec_vault, composer);
            String vaultSummary = UiText.string(R.string.settings_summary_vault, composer);
            Object vaultRemembered = composer.rememberedValue();
            if (vaultRemembered == empty) {
                vaultRemembered = new SettingsNavLambda(12);
                composer.updateRememberedValue(vaultRemembered);
            }
            Action0 vaultAction = (Action0) vaultRemembered;
            SettingsEntry vaultCandidate = new SettingsEntry(vaultIcon, vaultTitle, vaultSummary, vaultAction);
            // As with connectors, the vault entry becomes null when the vault screen is not
            // available.
            SettingsEntry vaultEntry = ScreenSet.isAvailable(SettingsVault.INSTANCE) ? vaultCandidate : null;
            ImageVectorRef aboutIcon = LocaleKt.aboutIcon();
            String aboutTitle = UiText.string(R.string.settings_sec_about, composer);
            Object aboutRemembered = composer.rememberedValue();
            if (aboutRemembered == empty) {
                aboutRemembered = new SettingsNavLambda(13);
                composer.updateRememberedValue(aboutRemembered);
            }
            // Entries sit in a fixed order: connection, connectors, appearance, language, chat,
            // behavior, vault, about. Only slots 1 and 6 can be null.
            SettingsEntry[] entries = new SettingsEntry[8];
            entries[0] = connectionEntry;
            entries[1] = connectorsEntry;
            Action0 aboutAction = (Action0) aboutRemembered;
            SettingsEntry aboutEntry = new SettingsEntry(aboutIcon, aboutTitle, null, aboutAction);
            entries[2] = appearanceEntry;
            entries[3] = languageEntry;
            entries[4] = chatEntry;
            entries[5] = behaviorEntry;
            entries[6] = vaultEntry;
            entries[7] = aboutEntry;
            // listOfNotNullItems removes the null slots before rendering. With both optional
            // screens unavailable, six entries remain.
            SettingsKit.entryList(0, composer, SharedKt.listOfNotNullItems(entries));
            StateKit.settingsFooter(0, composer);
            // Closes the column node opened above, after the entry list and the footer.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.instance;
    }

    /**
     * Shows the vault source list and a status card in a scrollable column spaced 16 apart. After
     * that column, when the state holds an unlock target, it shows an unlock dialog. captured is
     * the vault view model and state the vault UI state provider.
     */
    private final Object buildVaultSources(Object p1, Object p2, Object p3) {
        VaultViewModel viewModel = (VaultViewModel) this.captured;
        ComposeProvider uiState = (MutableComposeProvider) this.state;
        InsetValues insets = (InsetValues) p1;
        UiComposer composer = (UiComposer) p2;
        int changedFlags = (Integer) p3;
        insets.getClass();
        if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
            UiModifier modifier = Paddings.symmetric(Effects.verticalScroll(Sizing.fillSize(ModifierRoot.instance, 1.0F), Effects.rememberScroll(composer), true, true), 16.0F, 8.0F);
            // The column spaces its children 16 apart through a spaced arrangement and starts them
            // at the leading edge.
            ColumnMeasure measure = ColumnLayout.measurePolicy(new SpacedArrangement(16.0F, true, new AlignmentLambda(8)), LayoutKeys.start, composer, 6);
            int hashCode = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier columnModifier = ModifierMaterializer.materialize(composer, modifier);
            UiNode.factory.getClass();
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeConstructors.layoutNode);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(LayoutKeys.setMeasurePolicy, composer, measure);
            NodeUpdater.set(LayoutKeys.setLocals, composer, locals);
            Integer keyHash = hashCode;
            NodeUpdater.set(LayoutKeys.setKeyHash, composer, keyHash);
            NodeUpdater.applyKeyHash(composer);
            NodeUpdater.set(LayoutKeys.setModifier, composer, columnModifier);
            // Sources and the busy flag are read once for this pass and handed to the list
            // together.
            List sources = ((VaultUiState) uiState.getValue()).sources;
            boolean busy = ((VaultUiState) uiState.getValue()).busy;
            // Each of the four list callbacks has its own remembered slot and is rebuilt only when
            // the view model instance changes or its slot is still empty. The slots are read in
            // the same fixed order on every pass.
            boolean toggleChanged = composer.changedInstance(viewModel);
            Object onToggle = composer.rememberedValue();
            EmptySlot empty = ComposerSlots.empty;
            if (toggleChanged || onToggle == empty) {
                // Bound reference to toggleSource, which takes a source and a boolean.
                TwoArgFunctionRef toggleRef = new TwoArgFunctionRef(2, viewModel, VaultViewModel.class, "toggleSource",
                        "toggleSource(Lcom/m57/hermescontrol/data/model/VaultSource;Z)V", 0, 0, 14);
                composer.updateRememberedValue(toggleRef);
                onToggle = toggleRef;
            }
            Action2 toggle = (Action2) (CallableRef) onToggle;
            boolean unlockChanged = composer.changedInstance(viewModel);
            Object onUnlock = composer.rememberedValue();
            if (unlockChanged || onUnlock == empty) {
                // Bound reference to showUnlockDialog, which takes the source that should be
                // unlocked.
                OneArgFunctionRef unlockRef = new OneArgFunctionRef(1, viewModel, VaultViewModel.class, "showUnlockDialog",
                        "showUnlockDialog(Lcom/m57/hermescontrol/data/model/VaultSource;)V", 0, 0, 27);
                composer.updateRememberedValue(unlockRef);
                onUnlock = unlockRef;
            }
            Action1 unlock = (Action1) (CallableRef) onUnlock;
            boolean callbackChanged = composer.changedInstance(viewModel);
            Object sourceCallback = composer.rememberedValue();
            if (callbackChanged || sourceCallback == empty) {
                sourceCallback = new ViewModelCallback(viewModel, 21);
                composer.updateRememberedValue(sourceCallback);
            }
            Action1 sourceAction = (Action1) sourceCallback;
            boolean actionChanged = composer.changedInstance(viewModel);
            Object viewModelAction = composer.rememberedValue();
            if (actionChanged || viewModelAction == empty) {
                viewModelAction = new ViewModelAction(viewModel, 4);
                composer.updateRememberedValue(viewModelAction);
            }
            // The list receives the toggle, unlock, per-source and no-argument view-model
            // callbacks in that order, together with the sources and busy flag.
            VaultSections.sourceList(sources, busy, toggle, unlock, sourceAction, (Action0) viewModelAction, null, composer, 0);
            VaultSections.statusCard(((VaultUiState) uiState.getValue()).status, null, composer, 0);
            // The column node closes here, before the target check, so the unlock dialog is
            // emitted after the column and not inside it.
            composer.endGroup(true);
            VaultSource target = ((VaultUiState) uiState.getValue()).unlockTarget;
            // With no target, an empty group keeps the group structure balanced.
            if (target == null) {
                composer.startGroup(-733784096);
                composer.endGroup(false);
            } else {
                composer.startGroup(-733784095);
                // The confirm callback captures both the view model and the current target, so it
                // is rebuilt when either instance changes. A different target therefore gets a
                // callback bound to that target.
                boolean confirmChanged = composer.changedInstance(viewModel) | composer.changedInstance(target);
                Object onConfirm = composer.rememberedValue();
                if (confirmChanged || onConfirm == empty) {
                    onConfirm = new PairCallback(11, viewModel, target);
                    composer.updateRememberedValue(onConfirm);
                }
                Action1 confirm = (Action1) onConfirm;
                boolean dismissChanged = composer.changedInstance(viewModel);
                Object onDismiss = composer.rememberedValue();
                if (dismissChanged || onDismiss == empty) {
                    // Bound reference to dismissUnlockDialog, passed as the dialog's dismiss
                    // action.
                    NoArgFunctionRef dismissRef = new NoArgFunctionRef(0, viewModel, VaultViewModel.class, "dismissUnlockDialog", "dismissUnlockDialog()V", 0, 0, 15);
                    composer.updateRememberedValue(dismissRef);
                    onDismiss = dismissRef;
                }
                VaultSections.unlockDialog(target, confirm, (Action0) (CallableRef) onDismiss, composer, VaultSource.$stable);
                composer.endGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.instance;
    }

    /**
     * Emits two segmented buttons for the installed and hub tabs of the hub view model. The button
     * matching the current tab is marked selected. captured is the hub view model, state its UI
     * state provider and p1 the row scope.
     */
    private final Object buildConnectorToggles(Object p1, Object p2, Object p3) {
        HubViewModel viewModel = (HubViewModel) this.captured;
        ComposeProvider uiState = (MutableComposeProvider) this.state;
        SegmentRowScope rowScope = (SegmentRowScope) p1;
        UiComposer composer = (UiComposer) p2;
        int changedFlags = (Integer) p3;
        rowScope.getClass();
        // If the caller set neither bit 0x2 nor 0x4, the row scope is compared here: 4 marks it
        // changed, 2 unchanged. With 2 and bit 0x10 set, the masked value is 0x12 = 18, and the
        // body may be skipped.
        if ((changedFlags & 6) == 0) {
            changedFlags |= composer.changed(rowScope) ? 4 : 2;
        }
        if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x13) != 18)) {
            boolean installedSelected;
            if (((HubUiState) uiState.getValue()).tab == HubTab.INSTALLED) {
                installedSelected = true;
            } else {
                installedSelected = false;
            }
            boolean installedChanged = composer.changedInstance(viewModel);
            Object onInstalled = composer.rememberedValue();
            EmptySlot empty = ComposerSlots.empty;
            if (installedChanged || onInstalled == empty) {
                // Tab actions are HubTabAction instances with codes 1 and 2, each remembered
                // separately and keyed on the view model.
                onInstalled = new HubTabAction(viewModel, 1);
                composer.updateRememberedValue(onInstalled);
            }
            Action0 selectInstalled = (Action0) onInstalled;
            SegmentDefaults defaults = SegmentDefaults.instance;
            // itemShape(0, 2) and itemShape(1, 2) give the shapes for the first and second of two
            // segments.
            SegmentShape firstShape = SegmentDefaults.itemShape(0, 2, composer);
            ComposableBlock installedLabel = HubLabels.installed;
            // Only the scope bits, masked with 0xe, are forwarded to each segment button.
            int scopeFlags = changedFlags & 0xe;
            SettingsKit.segmentButton(rowScope, installedSelected, selectInstalled, firstShape, null, false, null, null, null, null, installedLabel, composer, scopeFlags);
            boolean hubSelected = ((HubUiState) uiState.getValue()).tab == HubTab.HUB;
            boolean hubChanged = composer.changedInstance(viewModel);
            Object onHub = composer.rememberedValue();
            if (hubChanged || onHub == empty) {
                onHub = new HubTabAction(viewModel, 2);
                composer.updateRememberedValue(onHub);
            }
            SettingsKit.segmentButton(rowScope, hubSelected, (Action0) onHub, SegmentDefaults.itemShape(1, 2, composer), null, false, null, null, null, null, HubLabels.hub, composer, scopeFlags);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.instance;
    }

    /**
     * Wraps the panel content in a column with a single non-zero padding value of 8. The captured
     * panel state and action are passed on to panelContent. p1, the animated scope, is only
     * null-checked.
     */
    private final Object buildPaddedContainer(Object p1, Object p2, Object p3) {
        PanelState panel = (PanelState) this.captured;
        Action0 onAction = (Action0) this.state;
        AnimatedScope scope = (AnimatedScope) p1;
        UiComposer composer = (UiComposer) p2;
        int changedFlags = (Integer) p3;
        scope.getClass();
        if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
            UiModifier modifier = Paddings.sides(ModifierRoot.instance, 0.0F, 8.0F, 0.0F, 0.0F, 13);
            ColumnMeasure measure = ColumnLayout.measurePolicy(Arrangements.top, LayoutKeys.start, composer, 0);
            int hashCode = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocals();
            UiModifier columnModifier = ModifierMaterializer.materialize(composer, modifier);
            UiNode.factory.getClass();
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeConstructors.layoutNode);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(LayoutKeys.setMeasurePolicy, composer, measure);
            NodeUpdater.set(LayoutKeys.setLocals, composer, locals);
            Integer keyHash = hashCode;
            NodeUpdater.set(LayoutKeys.setKeyHash, composer, keyHash);
            NodeUpdater.applyKeyHash(composer);
            NodeUpdater.set(LayoutKeys.setModifier, composer, columnModifier);
            NodeUpdater.panelContent(panel, onAction, null, composer, 0);
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitResult.instance;
    }

    /**
     * Dispatches on kind. Each branch casts captured, state and the three arguments to its own
     * types. Most branches return the shared unit instance. Kind 8 returns a boxed Float, and kind
     * 11 and the default return modifiers. Kind 7 returns null after reporting a duplicate
     * registration.
     */
    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        int kind = this.kind;
        // Initial summary for kind 5. It keeps this initial value when moaConfig is null.
        String moaSummary = "";
        ModifierRoot root = ModifierRoot.instance;
        EmptySlot empty = ComposerSlots.empty;
        UnitResult unit = UnitResult.instance;
        Object state = this.state;
        Object captured = this.captured;
        // Style value kind 16 uses when a style range has no font style.
        int fallbackStyle = 0;
        switch (kind) {
            case 0:
                {
                    // Shows the gateway restart button. It passes whether a restart is in progress
                    // and a bound reference to restartGateway. That reference is rebuilt only when
                    // the gateway holder instance changes or its slot is empty.
                    RestartGatewayHolder gateway = (RestartGatewayHolder) captured;
                    ComposeProvider uiState = (MutableComposeProvider) state;
                    ItemScope scope = (ItemScope) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    scope.getClass();
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                        boolean restarting = ((GatewayUiState) uiState.getValue()).isRestartInProgress;
                        boolean gatewayChanged = composer.changedInstance(gateway);
                        Object onRestart = composer.rememberedValue();
                        if (gatewayChanged || onRestart == empty) {
                            GatewayFunctionRef restartRef = new GatewayFunctionRef(0, gateway, RestartGatewayHolder.class, "restartGateway", "restartGateway()V", 0, 0, 16);
                            composer.updateRememberedValue(restartRef);
                            onRestart = restartRef;
                        }
                        GatewayControlsKt.buildRestartButton(restarting, (Action0) (CallableRef) onRestart, composer, 0);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 1:
                {
                    // Renders a detail field with the captured title and server holder. p1 is cast
                    // to a string and null-checked.
                    String title = (String) captured;
                    ServerHolder serverHolder = (ServerHolder) state;
                    String text = (String) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    text.getClass();
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                        ScreenHelpersKt.detailField(title, null, serverHolder, false, composer, 0, 10);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 2:
                {
                    // Draws each math box at its matching offset from the parallel offsets list
                    // plus the base offset in p3. p2, the elapsed value, goes unchanged to every
                    // renderer. With base 10 and offsets [0, 5], two boxes render at 10 and 15.
                    // The offsets list needs at least as many items as boxes, because index i
                    // reads offsets.get(i).
                    ArrayList boxes = (ArrayList) captured;
                    ArrayList offsets = (ArrayList) state;
                    RenderContext context = (RenderContext) p1;
                    Float elapsed = (Float) p2;
                    elapsed.getClass();
                    float baseOffset = (Float) p3;
                    context.getClass();
                    int size = boxes.size();
                    int index = 0;
                    int position = 0;
                    while (position < size) {
                        Object box = boxes.get(position);
                        position++;
                        int nextIndex = index + 1;
                        // The guard trips only after the counter wraps past Integer.MAX_VALUE. It
                        // then raises the index-overflow error.
                        if (index < 0) {
                            SharedKt.throwIndexOverflow();
                            throw null;
                        }
                        ((MathBox) box).renderer.render(context, elapsed, ((Number) offsets.get(index)).floatValue() + baseOffset);
                        index = nextIndex;
                    }
                    return unit;
                }
            case 3:
                {
                    // Content for the server import action. While the JSON import runs, it shows a
                    // 16-size spinner in the on-primary color, a 2-wide spacer and the importing
                    // text. Otherwise it shows only the submit text. Each branch opens a group
                    // under its own key.
                    McpServersUiState uiState = (McpServersUiState) captured;
                    McpImportState importState = (McpImportState) state;
                    ContentScope contentScope = (ContentScope) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    contentScope.getClass();
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                        if (uiState.isImportingJson) {
                            composer.startGroup(429008370);
                            ProgressIndicators.circularProgress(Sizing.size(root, 16.0F), ((ColorPalette) composer.consume(PaletteLocal.current)).onPrimary, 2.0F, 0L, 0, 0.0F, composer, 390, 56);
                            importState.getClass();
                            UiText.spacer(composer, Sizing.width(root, 2.0F));
                            TextLabel.show(UiText.string(R.string.mcp_servers_import_dialog_importing, composer), null, 0L, 0L, null, null,
                                    null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                            composer.endGroup(false);
                        } else {
                            composer.startGroup(429443269);
                            TextLabel.show(UiText.string(R.string.mcp_servers_action_submit, composer), null, 0L, 0L, null, null, null, 0L,
                                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                            composer.endGroup(false);
                        }
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 4:
                {
                    int changedBit = 4;
                    // Same two-segment pattern as buildConnectorToggles. Here the segments switch
                    // the server list between the INSTALLED and CATALOG install states through
                    // McpTabAction codes 14 and 15.
                    McpServersViewModel viewModel = (McpServersViewModel) captured;
                    ComposeProvider uiState = (MutableComposeProvider) state;
                    SegmentRowScope rowScope = (SegmentRowScope) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    rowScope.getClass();
                    if ((changedFlags & 6) == 0) {
                        // Same scope-change test as in buildConnectorToggles: 4 marks a changed
                        // row scope and 2 an unchanged one.
                        changedFlags |= !composer.changed(rowScope) ? 2 : changedBit;
                    }
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x13) != 18)) {
                        boolean installedSelected = ((McpServersUiState) uiState.getValue()).installState == McpInstallState.INSTALLED;
                        boolean installedChanged = composer.changedInstance(viewModel);
                        Object onInstalled = composer.rememberedValue();
                        if (installedChanged || onInstalled == empty) {
                            onInstalled = new McpTabAction(viewModel, 14);
                            composer.updateRememberedValue(onInstalled);
                        }
                        Action0 selectInstalled = (Action0) onInstalled;
                        SegmentDefaults defaults = SegmentDefaults.instance;
                        SegmentShape firstShape = SegmentDefaults.itemShape(0, 2, composer);
                        ComposableBlock installedLabel = McpLabels.installed;
                        int scopeFlags = changedFlags & 0xe;
                        SettingsKit.segmentButton(rowScope, installedSelected, selectInstalled, firstShape, null, false, null, null, null, null, installedLabel, composer, scopeFlags);
                        boolean catalogSelected = ((McpServersUiState) uiState.getValue()).installState == McpInstallState.CATALOG;
                        boolean catalogChanged = composer.changedInstance(viewModel);
                        Object onCatalog = composer.rememberedValue();
                        if (catalogChanged || onCatalog == empty) {
                            onCatalog = new McpTabAction(viewModel, 15);
                            composer.updateRememberedValue(onCatalog);
                        }
                        SettingsKit.segmentButton(rowScope, catalogSelected, (Action0) onCatalog, SegmentDefaults.itemShape(1, 2, composer), null, false, null, null, null, null, McpLabels.catalog, composer, scopeFlags);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 5:
                {
                    // Collects the model display, base URL display, tags and a summary of
                    // moaConfig from the current state. Three view-model actions are passed to
                    // buildProviderFields alongside these values. captured is the provider config
                    // view model and state its UI state provider.
                    ProviderConfigViewModel configViewModel = (ProviderConfigViewModel) captured;
                    ComposeProvider uiState = (MutableComposeProvider) state;
                    ItemScope scope = (ItemScope) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    scope.getClass();
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                        String currentModelDisplay = ((ModelConfigState) uiState.getValue()).currentModelDisplay;
                        String currentBaseUrlDisplay = ((ModelConfigState) uiState.getValue()).currentBaseUrlDisplay;
                        List tags = ((ModelConfigState) uiState.getValue()).tags;
                        boolean isMoaConfigured = ((ModelConfigState) uiState.getValue()).moaConfig != null;
                        // For two reference models, aggregator provider "p" and model "org/m1",
                        // the split on "/" keeps "m1" and the summary becomes "2 ref · p/m1". A
                        // model without a slash splits to itself. lastOrNull yields null only for
                        // an empty result, and then the full model string is used instead.
                        if (((ModelConfigState) uiState.getValue()).moaConfig != null) {
                            MoaConfigResponse moaConfig = ((ModelConfigState) uiState.getValue()).moaConfig;
                            moaConfig.getClass();
                            int referenceCount = moaConfig.getReference_models().size();
                            String provider = moaConfig.getAggregator().getProvider();
                            String model = moaConfig.getAggregator().getModel();
                            String modelName = (String) ListKit.lastOrNull(TextKit.split(model, new String[]{"/"}, 6));
                            moaSummary = referenceCount + " ref \u00b7 " + provider + "/" + (modelName != null ? modelName : model);
                        }
                        // The model, base URL and moa actions are ProviderConfigAction codes 7, 9
                        // and 10. Each is remembered in its own slot and rebuilt when the view
                        // model instance changes.
                        boolean modelChanged = composer.changedInstance(configViewModel);
                        Object onModel = composer.rememberedValue();
                        if (modelChanged || onModel == empty) {
                            onModel = new ProviderConfigAction(configViewModel, 7);
                            composer.updateRememberedValue(onModel);
                        }
                        Action0 modelAction = (Action0) onModel;
                        boolean baseUrlChanged = composer.changedInstance(configViewModel);
                        Object onBaseUrl = composer.rememberedValue();
                        if (baseUrlChanged || onBaseUrl == empty) {
                            onBaseUrl = new ProviderConfigAction(configViewModel, 9);
                            composer.updateRememberedValue(onBaseUrl);
                        }
                        Action0 baseUrlAction = (Action0) onBaseUrl;
                        boolean moaChanged = composer.changedInstance(configViewModel);
                        Object onMoa = composer.rememberedValue();
                        if (moaChanged || onMoa == empty) {
                            onMoa = new ProviderConfigAction(configViewModel, 10);
                            composer.updateRememberedValue(onMoa);
                        }
                        ProviderFieldsKt.buildProviderFields(currentModelDisplay, currentBaseUrlDisplay, tags, isMoaConfigured, moaSummary, modelAction, baseUrlAction, (Action0) onMoa, composer, 0);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 6:
                {
                    // Content for one screen entry registered by kind 7. When ScreenSet reports
                    // the entry's screen key available, the entry's own renderer runs; otherwise
                    // its fallback data is rendered. Both receive the captured back action. p1,
                    // the route, is only null-checked.
                    ScreenEntry entry = (ScreenEntry) captured;
                    Action0 onBack = (Action0) state;
                    ScreenRoute route = (ScreenRoute) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    route.getClass();
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                        Set screens = ScreenSet.screens;
                        if (ScreenSet.isAvailable(entry.screenKey)) {
                            composer.startGroup(1653138780);
                            entry.renderer.renderScreen(null, onBack, composer, 0);
                            composer.endGroup(false);
                        } else {
                            composer.startGroup(1653214451);
                            FallbackScreenKt.render(entry.fallbackData, onBack, composer, 0);
                            composer.endGroup(false);
                        }
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 7:
                {
                    Action0 onBack = (Action0) captured;
                    NavigationState backStack = (NavigationState) state;
                    InsetValues insets = (InsetValues) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    insets.getClass();
                    // Same scope-change test as kind 4, applied to the insets passed in p1.
                    if ((changedFlags & 6) == 0) {
                        changedFlags |= composer.changed(insets) ? 4 : 2;
                    }
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x13) != 18)) {
                        // Builds a fresh registry on each executed pass. Registration runs in this
                        // order: three fixed screens, then each entry in ScreenEntries.all, then
                        // the settings and detail keys.
                        EntryRegistry registry = new EntryRegistry(0);
                        ComposableBlock landingContent = NavContents.landing;
                        NavLambda landingMeta = NavLambda.landingMeta;
                        registry.register(KClassLookup.of(LandingScreen.class), landingMeta, new NavKeyLambda(5), landingContent);
                        ComposableBlock authLoginContent = NavContents.authLogin;
                        NavLambda authLoginMeta = NavLambda.authLoginMeta;
                        registry.register(KClassLookup.of(AuthLoginScreen.class), authLoginMeta, new NavKeyLambda(6), authLoginContent);
                        ComposableBlock pairContent = NavContents.aiturkPair;
                        NavLambda pairMeta = NavLambda.pairMeta;
                        registry.register(KClassLookup.of(AiturkPairScreen.class), pairMeta, new NavKeyLambda(7), pairContent);
                        // Each screen entry is keyed by the class of its screen key. Its content
                        // is a fresh kind-6 instance of this class capturing the entry and onBack,
                        // wrapped in a composable block.
                        for (ScreenEntry entry : (List<ScreenEntry>) ScreenEntries.all) {
                            KClassRef key = KClassLookup.of(entry.screenKey.getClass());
                            ScreenContentLambda screenContent = new ScreenContentLambda(6, entry, onBack);
                            ComposableBlock block = new ComposableBlock(screenContent, true, -884138879);
                            MetadataLambda metadata = new MetadataLambda(9);
                            Map entries = registry.entries;
                            // Entries are inserted directly into registry.entries. A class already
                            // present stops the build: a failure is reported naming that class,
                            // and this branch returns null. For example, two entries whose screen
                            // keys share a class fail on the second one.
                            if (!entries.containsKey(key)) {
                                EmptyMetadata noMetadata = EmptyMetadata.instance;
                                MetadataHolder holder = new MetadataHolder(2, noMetadata);
                                entries.put(key, new EntrySpec(key, metadata, holder, block));
                                continue;
                            }
                            Failures.fail("An `entry` with the same `clazz` has already been added: ", 46, key.name());
                            return null;
                        }
                        ComposableBlock connectionContent = NavContents.settingsConnection;
                        NavLambda connectionMeta = NavLambda.connectionMeta;
                        registry.register(KClassLookup.of(SettingsConnection.class), connectionMeta, new NavKeyLambda(8), connectionContent);
                        ComposableBlock appearanceContent = NavContents.settingsAppearance;
                        NavLambda appearanceMeta = NavLambda.appearanceMeta;
                        registry.register(KClassLookup.of(SettingsAppearance.class), appearanceMeta, new NavLambda(25), appearanceContent);
                        ComposableBlock languageContent = NavContents.settingsLanguage;
                        NavLambda languageMeta = NavLambda.languageMeta;
                        registry.register(KClassLookup.of(SettingsLanguage.class), languageMeta, new NavLambda(26), languageContent);
                        ComposableBlock chatContent = NavContents.settingsChat;
                        NavLambda chatMeta = NavLambda.chatMeta;
                        registry.register(KClassLookup.of(SettingsChat.class), chatMeta, new NavLambda(27), chatContent);
                        ComposableBlock behaviorContent = NavContents.settingsBehavior;
                        NavLambda behaviorMeta = NavLambda.behaviorMeta;
                        registry.register(KClassLookup.of(SettingsBehavior.class), behaviorMeta, new NavLambda(28), behaviorContent);
                        ComposableBlock vaultContent = NavContents.settingsVault;
                        NavLambda vaultMeta = NavLambda.vaultMeta;
                        registry.register(KClassLookup.of(SettingsVault.class), vaultMeta, new NavLambda(29), vaultContent);
                        ComposableBlock aboutContent = NavContents.settingsAbout;
                        NavLambda aboutMeta = NavLambda.aboutMeta;
                        registry.register(KClassLookup.of(SettingsAbout.class), aboutMeta, new NavKeyLambda(0), aboutContent);
                        ComposableBlock toolsetContent = NavContents.toolsetDetail;
                        NavLambda toolsetMeta = NavLambda.toolsetMeta;
                        registry.register(KClassLookup.of(ToolsetDetailKey.class), toolsetMeta, new NavKeyLambda(1), toolsetContent);
                        ComposableBlock memoryContent = NavContents.memoryProviderDetail;
                        NavLambda memoryMeta = NavLambda.memoryMeta;
                        registry.register(KClassLookup.of(MemoryProviderDetailKey.class), memoryMeta, new NavKeyLambda(2), memoryContent);
                        ComposableBlock groupChatContent = NavContents.groupChat;
                        NavLambda groupChatMeta = NavLambda.groupChatMeta;
                        registry.register(KClassLookup.of(GroupChatKey.class), groupChatMeta, new NavKeyLambda(3), groupChatContent);
                        ComposableBlock kanbanContent = NavContents.kanbanTaskDetail;
                        NavLambda kanbanMeta = NavLambda.kanbanMeta;
                        registry.register(KClassLookup.of(KanbanTaskDetailKey.class), kanbanMeta, new NavKeyLambda(4), kanbanContent);
                        // Map handed to the entry provider together with the registry. It starts
                        // empty.
                        LinkedHashMap providersMap = new LinkedHashMap<>();
                        EntryLambda provider = new EntryLambda(0, registry, providersMap);
                        // Pads by the insets, consumes those same insets so inner content does not
                        // apply them again, then fills the full size.
                        UiModifier modifier = Sizing.fillSize(Buttons.consumeInsets(Paddings.values(root, insets), insets), 1.0F);
                        // The back callback passed to the display is a DependencyProvider
                        // remembered once without a key.
                        Object onBackRemembered = composer.rememberedValue();
                        if (onBackRemembered == empty) {
                            onBackRemembered = new DependencyProvider(1);
                            composer.updateRememberedValue(onBackRemembered);
                        }
                        // The display reads the back stack and resolves each key through the entry
                        // provider built over the registry.
                        SettingsKit.navDisplay(backStack, modifier, null, (Action0) onBackRemembered, null, null, null, null, null, null, provider, composer, 3072);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 8:
                {
                    // Chooses the snap target bound from the fling velocity and the current drag offset.
                    PagerStateRef pager = (PagerStateRef) captured;
                    LayoutDir layoutDirection = (LayoutDir) state;
                    float velocity = (Float) p1;
                    float lowerBound = (Float) p2;
                    float upperBound = (Float) p3;
                    // forward comes from the pager and the velocity. For a horizontal pager in a
                    // non-LTR layout it is inverted, so it is judged in the layout's own
                    // direction.
                    boolean forward = PagerStateKt.isScrollingForward(pager, velocity);
                    if (pager.layoutInfo().orientation != Axis.Vertical && layoutDirection != LayoutDir.Ltr) {
                        if (!forward) {
                            forward = true;
                        } else {
                            forward = false;
                        }
                    }
                    // A zero page size gives offset 0 instead of dividing by zero. Otherwise the
                    // drag delta is expressed in pages: 700 px over 1000 px pages gives 0.7.
                    int pageSize = pager.layoutInfo().pageSize;
                    float pageOffset;
                    if (pageSize == 0) {
                        pageOffset = 0.0F;
                    } else {
                        pageOffset = PagerStateKt.dragDelta(pager) / pageSize;
                    }
                    // Keeps only the fractional part, since the int cast truncates toward zero:
                    // 1.3 becomes 0.3 and -0.7 stays -0.7.
                    float offsetFraction = pageOffset - (int) pageOffset;
                    DensityScale density = pager.density;
                    int snapDirection;
                    // Speeds below 400 dp converted to pixels count as no fling, giving 0. Faster
                    // positive velocity gives 1 and faster negative velocity gives 2. If 400 dp is
                    // 1000 px, a velocity of -1500 gives 2.
                    if (Math.abs(velocity) < density.dpToPx(400.0F)) {
                        snapDirection = 0;
                    } else if (velocity > 0.0F) {
                        snapDirection = 1;
                    } else {
                        snapDirection = 2;
                    }
                    // Without a fling, a fraction beyond half a page picks the upper bound when
                    // moving forward and keeps the lower bound otherwise. A fraction of 0.7 while
                    // moving forward returns upperBound.
                    if (snapDirection == 0) {
                        if (Math.abs(offsetFraction) > 0.5F) {
                            if (forward) {
                                lowerBound = upperBound;
                            }
                        } else {
                            float absOffset = Math.abs(pageOffset);
                            DensityScale thresholdDensity = pager.density;
                            SnapSpec spec = SnapDefaults.spec;
                            // The threshold is the smaller of 56 dp and half the page span,
                            // divided by the span. With a 1000 px span and 56 dp at 147 px it is
                            // 0.147. An offset of 0.2 reaches it, and the upper bound is then
                            // chosen only when not moving forward. Below the threshold, the bound
                            // with the smaller magnitude wins, with ties going to the upper bound.
                            if (absOffset >= Math.abs(Math.min(thresholdDensity.dpToPx(56.0F), pager.pageSpan() / 2.0F) / pager.pageSpan()) ? !forward
                                    : !(Math.abs(lowerBound) < Math.abs(upperBound))) {
                                lowerBound = upperBound;
                            }
                        }
                    } else if (snapDirection != 1) {
                        if (snapDirection != 2) {
                            lowerBound = 0.0F;
                        }
                    } else {
                        lowerBound = upperBound;
                    }
                    // The chosen bound is returned boxed as a Float.
                    return lowerBound;
                }
            case 9:
                {
                    // Plugin install dialog content in a column padded by 16: a heading, a hint, a
                    // name field, two toggle rows for force reinstall and enable-after-install,
                    // and an install button. The field and both toggles share one editable flag
                    // that is false while installing. captured is the install state and state the
                    // plugin view model.
                    PluginInstallState install = (PluginInstallState) captured;
                    PluginViewModel viewModel = (PluginViewModel) state;
                    DialogScope dialogScope = (DialogScope) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    dialogScope.getClass();
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x11) != 16)) {
                        UiModifier padded = Paddings.all(root, 16.0F);
                        ColumnMeasure columnMeasure = ColumnLayout.measurePolicy(Arrangements.top, LayoutKeys.start, composer, 0);
                        int columnHash = Long.hashCode(composer.compoundKeyHash);
                        LocalValues columnLocals = composer.currentLocals();
                        UiModifier columnModifier = ModifierMaterializer.materialize(composer, padded);
                        UiNode.factory.getClass();
                        composer.startReusableNode();
                        boolean inserting = composer.inserting;
                        NodeConstructor layoutNode = NodeConstructors.layoutNode;
                        if (inserting) {
                            composer.createNode(layoutNode);
                        } else {
                            composer.useNode();
                        }
                        // The node setters are held in locals so the nested row nodes below reuse
                        // the same four setters.
                        NodeSetter setMeasurePolicy = LayoutKeys.setMeasurePolicy;
                        NodeUpdater.set(setMeasurePolicy, composer, columnMeasure);
                        NodeSetter setLocals = LayoutKeys.setLocals;
                        NodeUpdater.set(setLocals, composer, columnLocals);
                        Integer columnKeyHash = columnHash;
                        NodeSetter setKeyHash = LayoutKeys.setKeyHash;
                        NodeUpdater.set(setKeyHash, composer, columnKeyHash);
                        NodeUpdater.applyKeyHash(composer);
                        NodeSetter setModifier = LayoutKeys.setModifier;
                        NodeUpdater.set(setModifier, composer, columnModifier);
                        String heading = UiText.string(R.string.plugins_install_heading, composer);
                        LocalKey typography = TypographyLocal.current;
                        TextLabel.show(heading, null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                                ((TypeScale) composer.consume(typography)).title, composer, 0, 0, 131070);
                        // Helper that takes a height of 4 and the hint resource and returns the
                        // hint text, which is then shown in the small body style and the secondary
                        // text color.
                        String hint = ComposeShortcuts.spacedHeightString(4.0F, R.string.plugins_install_hint, composer, composer, root);
                        TextStyleValue smallStyle = ((TypeScale) composer.consume(typography)).bodySmall;
                        TextLabel.show(hint, null, ((ColorPalette) composer.consume(PaletteLocal.current)).secondaryText, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                                smallStyle, composer, 0, 0, 131066);
                        UiText.spacer(composer, Sizing.height(root, 12.0F));
                        String pluginName = install.name;
                        boolean installing = install.isInstalling;
                        UiModifier fieldModifier = Sizing.fillWidth(root, 1.0F);
                        // Editable only while no install is running; the same flag gates the field
                        // and both toggles.
                        boolean editable = !installing;
                        boolean nameChanged = composer.changedInstance(viewModel);
                        Object onNameChange = composer.rememberedValue();
                        if (nameChanged || onNameChange == empty) {
                            // Name changes go to PluginCallback code 3, remembered in its own slot
                            // and rebuilt when the view model changes.
                            onNameChange = new PluginCallback(viewModel, 3);
                            composer.updateRememberedValue(onNameChange);
                        }
                        TextFieldsModernKt.modernTextField(pluginName, (Action1) onNameChange, fieldModifier, editable, false, null, null, PluginFieldLabels.nameLabel, null, null, false, null, null, null, true,
                                0, 0, null, null, composer, 12583296, 12582912, 8257392);
                        // Outer row that holds both toggle rows, spaced 16 apart and centered
                        // vertically.
                        UiModifier rowModifier = GroupShortcuts.spacedFillWidth(root, 12.0F, composer, root, 1.0F);
                        AlignmentLambda itemAlignment = new AlignmentLambda(8);
                        SpacedArrangement rowSpacing = new SpacedArrangement(16.0F, true, itemAlignment);
                        VerticalAlign centerVertically = LayoutKeys.centerVertically;
                        RowMeasure rowMeasure = RowLayout.measurePolicy(rowSpacing, centerVertically, composer, 54);
                        int rowHash = Long.hashCode(composer.compoundKeyHash);
                        LocalValues rowLocals = composer.currentLocals();
                        UiModifier rowMaterialized = ModifierMaterializer.materialize(composer, rowModifier);
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(layoutNode);
                        } else {
                            composer.useNode();
                        }
                        NodeUpdater.set(setMeasurePolicy, composer, rowMeasure);
                        NodeUpdater.set(setLocals, composer, rowLocals);
                        ComposeShortcuts.setKeyHash(rowHash, composer, setKeyHash, composer);
                        NodeUpdater.set(setModifier, composer, rowMaterialized);
                        HorizontalArrangement startArrangement = Arrangements.start;
                        // First inner row: the force-reinstall toggle followed by its label. The
                        // toggle reports changes through PluginCallback code 4.
                        RowMeasure reinstallMeasure = RowLayout.measurePolicy(startArrangement, centerVertically, composer, 48);
                        int reinstallHash = Long.hashCode(composer.compoundKeyHash);
                        LocalValues reinstallLocals = composer.currentLocals();
                        UiModifier reinstallModifier = ModifierMaterializer.materialize(composer, root);
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(layoutNode);
                        } else {
                            composer.useNode();
                        }
                        NodeUpdater.set(setMeasurePolicy, composer, reinstallMeasure);
                        NodeUpdater.set(setLocals, composer, reinstallLocals);
                        ComposeShortcuts.setKeyHash(reinstallHash, composer, setKeyHash, composer);
                        NodeUpdater.set(setModifier, composer, reinstallModifier);
                        boolean forceReinstall = install.forceReinstall;
                        boolean reinstallChanged = composer.changedInstance(viewModel);
                        Object onReinstallChange = composer.rememberedValue();
                        if (reinstallChanged || onReinstallChange == empty) {
                            onReinstallChange = new PluginCallback(viewModel, 4);
                            composer.updateRememberedValue(onReinstallChange);
                        }
                        SwitchKt.toggle(forceReinstall, (Action1) onReinstallChange, null, editable, null, composer, 0, 108);
                        TextLabel.show(ComposeShortcuts.spacedWidthString(8.0F, R.string.plugins_force_reinstall, composer, composer, root), null, 0L, 0L, null, null, null,
                                0L, null, 0L, 0, false, 0, 0, null, ((TypeScale) composer.consume(typography)).bodySmall, composer, 0, 0, 131070);
                        // Closes the force-reinstall row, so the next row node becomes its sibling
                        // inside the outer row.
                        composer.endGroup(true);
                        // Second inner row: the enable-after-install toggle with its label.
                        // Changes go through PluginCallback code 5.
                        RowMeasure enableMeasure = RowLayout.measurePolicy(startArrangement, centerVertically, composer, 48);
                        int enableHash = Long.hashCode(composer.compoundKeyHash);
                        LocalValues enableLocals = composer.currentLocals();
                        UiModifier enableModifier = ModifierMaterializer.materialize(composer, root);
                        composer.startReusableNode();
                        if (composer.inserting) {
                            composer.createNode(layoutNode);
                        } else {
                            composer.useNode();
                        }
                        NodeUpdater.set(setMeasurePolicy, composer, enableMeasure);
                        NodeUpdater.set(setLocals, composer, enableLocals);
                        ComposeShortcuts.setKeyHash(enableHash, composer, setKeyHash, composer);
                        NodeUpdater.set(setModifier, composer, enableModifier);
                        boolean enableAfterInstall = install.enableAfterInstall;
                        boolean enableChanged = composer.changedInstance(viewModel);
                        Object onEnableChange = composer.rememberedValue();
                        if (enableChanged || onEnableChange == empty) {
                            onEnableChange = new PluginCallback(viewModel, 5);
                            composer.updateRememberedValue(onEnableChange);
                        }
                        SwitchKt.toggle(enableAfterInstall, (Action1) onEnableChange, null, editable, null, composer, 0, 108);
                        TextLabel.show(ComposeShortcuts.spacedWidthString(8.0F, R.string.plugins_enable_after_install, composer, composer, root), null, 0L, 0L, null, null,
                                null, 0L, null, 0L, 0, false, 0, 0, null, ((TypeScale) composer.consume(typography)).bodySmall, composer, 0, 0, 131070);
                        // The first endGroup closes the enable row, and the second closes the
                        // outer row that holds both toggles.
                        composer.endGroup(true);
                        composer.endGroup(true);
                        UiText.spacer(composer, Sizing.height(root, 12.0F));
                        boolean installChanged = composer.changedInstance(viewModel);
                        Object onInstall = composer.rememberedValue();
                        if (installChanged || onInstall == empty) {
                            onInstall = new PluginAction(viewModel, 9);
                            composer.updateRememberedValue(onInstall);
                        }
                        // Install is enabled only when no install is running and the name is not
                        // blank. A name of "  " keeps the button disabled even when idle.
                        Buttons.primaryButton((Action0) onInstall, null, !installing && !TextKit.isBlank(install.name), null, null, null, null, null,
                                LambdaMemo.remember(1777680356, new PluginButtonLabel(install, 1), composer), composer, 805306368, 506);
                        // Closes the padded column opened at the start of this branch.
                        composer.endGroup(true);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 10:
                {
                    // Chooses among four views in priority order. Loading with no providers shows
                    // a loading view. Failing that, an error with no providers shows the message
                    // and a retry action. Otherwise, no providers shows the empty-state texts, and
                    // any providers show the list. With providers present, the list shows even
                    // while loading or with an error.
                    ProviderListCallback providers = (ProviderListCallback) captured;
                    ComposeProvider uiState = (MutableComposeProvider) state;
                    InsetValues insets = (InsetValues) p1;
                    UiComposer composer = (UiComposer) p2;
                    int changedFlags = (Integer) p3;
                    insets.getClass();
                    if ((changedFlags & 6) == 0) {
                        changedFlags |= composer.changed(insets) ? 4 : 2;
                    }
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 0x13) != 18)) {
                        if (((ProviderUiState) uiState.getValue()).loading && ((ProviderUiState) uiState.getValue()).providers.isEmpty()) {
                            composer.startGroup(737764372);
                            ErrorBanner.showLoading(0, 0.0F, Paddings.values(root, insets), composer, 0, 3);
                            composer.endGroup(false);
                        } else if (((ProviderUiState) uiState.getValue()).error != null && ((ProviderUiState) uiState.getValue()).providers.isEmpty()) {
                            composer.startGroup(737933384);
                            String error = ((ProviderUiState) uiState.getValue()).error;
                            String message = error == null ? "" : error;
                            boolean providersChanged = composer.changedInstance(providers);
                            Object onRetry = composer.rememberedValue();
                            if (providersChanged || onRetry == empty) {
                                // The retry callback is rebuilt only when the provider callback
                                // instance changes.
                                onRetry = new ProviderRetryLambda(providers, 1);
                                composer.updateRememberedValue(onRetry);
                            }
                            ErrorBanner.showMessageWithAction(message, (Action0) onRetry, Paddings.values(root, insets), composer, 0, 0);
                            composer.endGroup(false);
                        } else if (((ProviderUiState) uiState.getValue()).providers.isEmpty()) {
                            composer.startGroup(738208602);
                            ErrorBanner.showEmptyState(UiText.string(R.string.providers_empty_title, composer), UiText.string(R.string.providers_empty_desc, composer),
                                    null, null, null, Paddings.values(root, insets), composer, 0, 28);
                            composer.endGroup(false);
                        } else {
                            composer.startGroup(738522043);
                            UiModifier listModifier = Sizing.fillSize(root, 1.0F);
                            ListPadding listPadding = ErrorBanner.listPadding;
                            SpacedArrangement listArrangement = ErrorBanner.listArrangement;
                            // The list content lambda captures both the state provider and the
                            // provider callback, and is rebuilt when either changes.
                            boolean contentChanged = composer.changed(uiState) | composer.changedInstance(providers);
                            Object listContent = composer.rememberedValue();
                            if (contentChanged || listContent == empty) {
                                listContent = new EntryLambda(27, uiState, providers);
                                composer.updateRememberedValue(listContent);
                            }
                            SnapshotParser.renderList(listModifier, null, listPadding, listArrangement, null, null, false, null, (Action1) listContent, composer, 6, 490);
                            composer.endGroup(false);
                        }
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            case 11:
                {
                    // Returns the modifier that applyOffset produces from an animated offset
                    // provider. It remembers a derived state over the source and an animated
                    // config that starts from the derived state's current long value. A launched
                    // effect then moves the animation toward the target. This branch is not gated
                    // by shouldExecute and always opens and closes its own group.
                    Action0 source = (Action0) captured;
                    Action1 applyOffset = (Action1) state;
                    UiModifier modifier = (UiModifier) p1;
                    UiComposer composer = (UiComposer) p2;
                    ((Integer) p3).getClass();
                    composer.startGroup(759876635);
                    Object derived = composer.rememberedValue();
                    if (derived == empty) {
                        derived = StateKit.derivedState(source);
                        composer.updateRememberedValue(derived);
                    }
                    ComposeProvider target = (ComposeProvider) derived;
                    Object animatable = composer.rememberedValue();
                    if (animatable == empty) {
                        // The starting value is read once, when the config is first created. Later
                        // changes reach the animation only through the launched effect.
                        long initialValue = ((LongValue) target.getValue()).value;
                        LongValue initial = new LongValue(initialValue);
                        ValueConverter converter = OffsetConverters.converter;
                        long thresholdValue = OffsetConverters.threshold;
                        LongValue threshold = new LongValue(thresholdValue);
                        animatable = new AnimatedConfig(initial, converter, threshold, 8);
                        composer.updateRememberedValue(animatable);
                    }
                    AnimatedConfig config = (AnimatedConfig) animatable;
                    boolean configChanged = composer.changedInstance(config);
                    Object effect = composer.rememberedValue();
                    if (configChanged || effect == empty) {
                        // The effect captures the derived target and the config, and is rebuilt
                        // when the config instance changes.
                        effect = new AnimatingEffect(target, config, null, 20);
                        composer.updateRememberedValue(effect);
                    }
                    // The effect's key is the shared unit instance, which is the same object on
                    // every pass.
                    Effects.launched((Action2) effect, composer, unit);
                    AnimState animState = config.state;
                    boolean stateChanged = composer.changed(animState);
                    Object offsetProvider = composer.rememberedValue();
                    // The offset provider wraps the config's animation state and is rebuilt when
                    // that state object changes.
                    if (stateChanged || offsetProvider == empty) {
                        offsetProvider = new OffsetProvider(animState, 0);
                        composer.updateRememberedValue(offsetProvider);
                    }
                    UiModifier result = (UiModifier) applyOffset.invoke((Action0) offsetProvider);
                    composer.endGroup(false);
                    return result;
                }
            case 12:
                return buildSearchContent(p1, p2, p3);
            case 13:
                return buildSettingsHub(p1, p2, p3);
            case 14:
                return buildVaultSources(p1, p2, p3);
            case 15:
                return buildConnectorToggles(p1, p2, p3);
            case 16:
                {
                    // Applies a typeface span over start to end of the captured spannable. Family,
                    // weight, style and synthesis come from the style range, with fallbacks:
                    // normal weight when the weight is null, style 0 and synthesis 65535 when
                    // those are null. The font resolver held by the captured holder turns them
                    // into a typeface.
                    Spannable spannable = (Spannable) captured;
                    TypefaceResolverHolder holder = (TypefaceResolverHolder) state;
                    StyleRange range = (StyleRange) p1;
                    int start = (Integer) p2;
                    int end = (Integer) p3;
                    FontFamilyRef fontFamily = range.fontFamily;
                    FontWeightRef fontWeight = range.fontWeight;
                    FontWeightRef weight = fontWeight == null ? FontWeightRef.normal : fontWeight;
                    FontStyleRef fontStyle = range.fontStyle;
                    int style = fontStyle != null ? fontStyle.value : fallbackStyle;
                    FontSynthesisRef fontSynthesis = range.fontSynthesis;
                    int synthesis = fontSynthesis != null ? fontSynthesis.value : 65535;
                    TypefaceResolver resolver = (TypefaceResolver) holder.resolver;
                    TypefaceResult resolved = ((FontResolver) resolver.fontResolver).resolve(fontFamily, weight, style, synthesis);
                    Typeface typeface;
                    // A result that is not an ImmutableTypeface is pushed onto the head of the
                    // resolver's cache list, and the typeface is read from that new node. An
                    // immutable result gives its value directly.
                    if (!(resolved instanceof ImmutableTypeface)) {
                        ResolvedTypefaceNode previous = resolver.cache;
                        Object value = (resolver.cache = new ResolvedTypefaceNode(resolved, previous)).typeface;
                        value.getClass();
                        typeface = (Typeface) value;
                    } else {
                        Object value = ((ImmutableTypeface) resolved).value;
                        value.getClass();
                        typeface = (Typeface) value;
                    }
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either end
                    // of the range is not covered by the span.
                    spannable.setSpan(new TypefaceSpanCompat(typeface, 1), start, end, 33);
                    return unit;
                }
            case 17:
                return buildPaddedContainer(p1, p2, p3);
            default:
                {
                    // Builds the selection pointer modifier for any kind not matched above. It
                    // remembers a coroutine scope, a coordinates state that starts as null, and an
                    // updated-state wrapper around the gesture handler. A disposable effect keyed
                    // on the controller runs a callback built from the coordinates and the
                    // controller.
                    SelectionGestureHandler gestureHandler = (SelectionGestureHandler) captured;
                    SelectionController controller = (SelectionController) state;
                    UiModifier modifier = (UiModifier) p1;
                    UiComposer composer = (UiComposer) p2;
                    ((Integer) p3).getClass();
                    composer.startGroup(-102778667);
                    Object scopeValue = composer.rememberedValue();
                    if (scopeValue == empty) {
                        scopeValue = Effects.rememberScope(composer);
                        composer.updateRememberedValue(scopeValue);
                    }
                    TaskScope scope = (TaskScope) scopeValue;
                    Object coordsValue = composer.rememberedValue();
                    if (coordsValue == empty) {
                        coordsValue = StateKit.mutableState(null);
                        composer.updateRememberedValue(coordsValue);
                    }
                    MutableComposeProvider coordinates = (MutableComposeProvider) coordsValue;
                    // The wrapper is refreshed with the current gesture handler on each pass, and
                    // the pointer handler below receives this wrapper rather than the handler
                    // itself.
                    MutableComposeProvider latestHandler = StateKit.rememberUpdatedState(gestureHandler, composer);
                    boolean controllerChanged = composer.changed(controller);
                    Object disposeCallback = composer.rememberedValue();
                    if (controllerChanged || disposeCallback == empty) {
                        disposeCallback = new PairCallback(17, coordinates, controller);
                        composer.updateRememberedValue(disposeCallback);
                    }
                    Effects.disposable(controller, (Action1) disposeCallback, composer);
                    // The pointer handler is rebuilt when the scope instance, the controller or
                    // the handler wrapper changes. It is then attached as pointer input keyed on
                    // the controller.
                    boolean inputChanged = composer.changedInstance(scope) | composer.changed(controller) | composer.changed(latestHandler);
                    Object pointerHandler = composer.rememberedValue();
                    if (inputChanged || pointerHandler == empty) {
                        pointerHandler = new SelectionPointerHandler(1, coordinates, latestHandler, scope, controller);
                        composer.updateRememberedValue(pointerHandler);
                    }
                    UiModifier result = PointerModifiers.withPointerInput(root, controller, (PointerInputEventHandler) pointerHandler);
                    composer.endGroup(false);
                    return result;
                }
        }
    }
}

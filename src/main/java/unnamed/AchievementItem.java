/*
 * Draws the contents of one achievement card into the Compose runtime by hand. invoke opens nested
 * layout nodes and groups on the composer in a fixed order and closes them in reverse. Data flows
 * from the stored Achievement and the three flags into an icon, a name, a tier mark, an optional
 * description, a progress bar, an unlock time and an expandable criteria section. The only state
 * outside the composer is criteriaExpanded, whose boolean picks the toggle label and drives the
 * criteria visibility. Each startReusableNode is matched by an endGroup(true) and each replace
 * group by an endGroup(false), so moving one call breaks the pairing.
 */
package unnamed;

import com.m57.hermescontrol.data.model.Achievement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import online.turkservis.aiturk.mobil.R;

/**
 * Stored as a three-argument function that receives the card's column scope, the composer and the
 * change flags.
 */
public final class AchievementItem implements CoroutineFunction3 {
    public final Achievement achievement;
    /**
     * When true, the progress labels and bar are drawn, and a locked achievement that is not
     * secret gets the third tier mark rather than the second.
     */
    public final boolean hasProgress;
    /**
     * Passed to the bar's remembered callback; when this value changes, that callback is rebuilt.
     */
    public final float progress;
    public final boolean unlocked;
    /**
     * Wraps a boolean that is read twice on each pass: once for the toggle label and once for the
     * criteria visibility. The click callback is built around it.
     */
    public final ComposeProvider criteriaExpanded;

    public AchievementItem(Achievement achievement, boolean z, float f, boolean z2, ComposeProvider composeProvider) {
        this.achievement = achievement;
        this.hasProgress = z;
        this.progress = f;
        this.unlocked = z2;
        this.criteriaExpanded = composeProvider;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ColumnScope Card = (ColumnScope) obj;
        Composer composer = (Composer) obj2;
        // Change flags from the caller; their low bits decide, at the check below, whether this
        // pass may be skipped.
        int intValue = ((Number) obj3).intValue();
        // Throws a NullPointerException if the scope is null; the scope is not used otherwise.
        Card.getClass();
        // The body runs unless the flags allow skipping. When (intValue & 17) equals 16 the
        // composer may skip, and the else branch then keeps the earlier output through
        // skipToGroupEnd.
        if (composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
            Modifier modifier = Modifier.INSTANCE;
            // The outer layout fills the card's width, with 16 padding on each side.
            SizedModifier paddedModifier = SizeModifiers.padding(ModifierBuilder.fillMaxWidth(modifier, 1.0f), 16.0f);
            StrokeSpec horizontalArrangement = new StrokeSpec(8.0f, true, new Logger3(8));
            AlignmentKey alignment = AppHelper.Start;
            // The outer layout spaces the card's sections 8 apart and aligns them to Start.
            LayoutResult columnPolicy = RowLayout.measurePolicy(horizontalArrangement, alignment, composer, 6);
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            CompositionLocalMap localMap = composer.currentCompositionLocalMap();
            SizedModifier sized = LayoutPolicy.materializeModifier(composer, paddedModifier);
            ComposeRuntimeCompanion.Companion.getClass();
            // Each layout node follows the same pattern. Read the key hash and the locals, and
            // materialize the modifier. Create the node on first insertion or reuse the existing
            // one. Then set the measure policy, the locals, the key hash and the modifier.
            composer.startReusableNode();
            boolean inserting = composer.inserting;
            ProviderSwitch providerSwitch = ComposeNodeConstants.NODE_FACTORY;
            if (inserting) {
                composer.createNode(providerSwitch);
            } else {
                composer.useNode();
            }
            // These four keys are reused for every nested node below.
            NodeParameterKey nodeParameterKey = AppHelper.SetMeasurePolicy;
            NodeUpdater.set(nodeParameterKey, composer, columnPolicy);
            NodeParameterKey nodeParameterKey2 = AppHelper.SetCompositionLocals;
            NodeUpdater.set(nodeParameterKey2, composer, localMap);
            Integer num = keyHash;
            NodeParameterKey nodeParameterKey3 = AppHelper.SetCompositeKeyHash;
            NodeUpdater.set(nodeParameterKey3, composer, num);
            NodeUpdater.applyKeyHash(composer);
            NodeParameterKey nodeParameterKey4 = AppHelper.SetModifier;
            NodeUpdater.set(nodeParameterKey4, composer, sized);
            SizedModifier modifier2 = ModifierBuilder.fillMaxWidth(modifier, 1.0f);
            LayoutConstant spaceBetween = AlignmentCompanion.SpaceBetween;
            Alignment centerVertically = AppHelper.CenterVertically;
            // Header row: SpaceBetween places the weighted icon-and-title part at the start and
            // pushes the tier mark to the far end, with both centred vertically.
            AnimatedState rowPolicy = BoxFactory.measurePolicy(spaceBetween, centerVertically, composer, 54);
            int keyHash2 = Long.hashCode(composer.compositeKeyHash);
            CompositionLocalMap localMap2 = composer.currentCompositionLocalMap();
            SizedModifier sized2 = LayoutPolicy.materializeModifier(composer, modifier2);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(providerSwitch);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(nodeParameterKey, composer, rowPolicy);
            NodeUpdater.set(nodeParameterKey2, composer, localMap2);
            RecomposeHelper.setKeyHash(keyHash2, composer, nodeParameterKey3, composer);
            NodeUpdater.set(nodeParameterKey4, composer, sized2);
            // Sets a spacing of 10 between the icon and the title column.
            StrokeSpec innerArrangement = new StrokeSpec(10.0f, true, new Logger3(8));
            if (!(1.0f > 0.0)) {
                InlineChecks.throwIllegalArgument("invalid weight; must be greater than zero");
            }
            // A weight of 1 lets this inner row take the width left over by the tier mark.
            WeightModifier weight = new WeightModifier(1.0f > Float.MAX_VALUE ? Float.MAX_VALUE : 1.0f, true);
            AnimatedState rowPolicy2 = BoxFactory.measurePolicy(innerArrangement, centerVertically, composer, 54);
            int keyHash3 = Long.hashCode(composer.compositeKeyHash);
            CompositionLocalMap localMap3 = composer.currentCompositionLocalMap();
            SizedModifier sized3 = LayoutPolicy.materializeModifier(composer, weight);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(providerSwitch);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(nodeParameterKey, composer, rowPolicy2);
            NodeUpdater.set(nodeParameterKey2, composer, localMap3);
            RecomposeHelper.setKeyHash(keyHash3, composer, nodeParameterKey3, composer);
            NodeUpdater.set(nodeParameterKey4, composer, sized3);
            Achievement achievement = this.achievement;
            // The icon is drawn as text, converted from the achievement's icon field and set in
            // headlineMedium.
            TextComposable.text(Achievements.iconText(achievement.getIcon()), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, CollectionUtils.typography(composer).headlineMedium, composer, 0, 0, 131070);
            if (!(1.0f > 0.0)) {
                InlineChecks.throwIllegalArgument("invalid weight; must be greater than zero");
            }
            // A second weight of 1 makes the title column fill the rest of the inner row after the
            // icon.
            WeightModifier weight2 = new WeightModifier(1.0f > Float.MAX_VALUE ? Float.MAX_VALUE : 1.0f, true);
            LayoutResult columnPolicy2 = RowLayout.measurePolicy(AlignmentCompanion.Top, alignment, composer, 0);
            int keyHash4 = Long.hashCode(composer.compositeKeyHash);
            CompositionLocalMap localMap4 = composer.currentCompositionLocalMap();
            SizedModifier sized4 = LayoutPolicy.materializeModifier(composer, weight2);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(providerSwitch);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(nodeParameterKey, composer, columnPolicy2);
            NodeUpdater.set(nodeParameterKey2, composer, localMap4);
            RecomposeHelper.setKeyHash(keyHash4, composer, nodeParameterKey3, composer);
            NodeUpdater.set(nodeParameterKey4, composer, sized4);
            String name = achievement.getName();
            TextStyleHolder textStyleHolder = CollectionUtils.typography(composer).titleMedium;
            // The name uses titleMedium with the weight forced to Bold.
            TextComposable.text(name, null, 0L, 0L, null, FontWeights.Bold, null, 0L, null, 0L, 0, false, 0, 0, null, textStyleHolder, composer, 1572864, 0, 131006);
            String category = achievement.getCategory();
            // Each side of the null check opens its own replace-group key. When category switches
            // between null and a value, the composer swaps one group for the other rather than
            // misaligning slots.
            if (category == null) {
                composer.startReplaceGroup(-261209931);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-261209930);
                TextStyleHolder textStyleHolder2 = CollectionUtils.typography(composer).bodySmall;
                // The category is drawn in the muted colour using bodySmall.
                TextComposable.text(category, null, CollectionUtils.colors(composer).mutedText, 0L, null, null, null, 0L, null, 0L, 2, false, 1, 0, null, textStyleHolder2, composer, 0, 24960, 110586);
                composer.endGroup(false);
            }
            // Closes the title column, then the inner row.
            composer.endGroup(true);
            composer.endGroup(true);
            boolean hasProgress = this.hasProgress;
            boolean unlocked = this.unlocked;
            String tier;
            // Choosing the tier mark. Unlocked with tier "Gold" gives "Gold". Unlocked with a null
            // tier gives the fixed fallback glyph. Locked and secret, or locked without progress,
            // gives a second glyph. Locked, not secret and with progress gives a third.
            if (unlocked) {
                tier = achievement.getTier();
                if (tier == null) {
                    tier = "\ud83c\udfc6";
                }
            } else if (EqualityKt.areEqual(achievement.getState(), "secret") || !hasProgress) {
                tier = "\u2753";
            } else {
                tier = "\ud83d\udd13";
            }
            long tierColor;
            // The colour uses a separate rule that ignores hasProgress: unlocked is accent, locked
            // secret is secretText, anything else is mutedText. So a locked, non-secret card
            // without progress shows the second glyph in the muted colour, not the secret one.
            if (unlocked) {
                composer.startReplaceGroup(1768085363);
                tierColor = CollectionUtils.colors(composer).accent;
                composer.endGroup(false);
            } else if (EqualityKt.areEqual(achievement.getState(), "secret")) {
                composer.startReplaceGroup(1768088273);
                tierColor = CollectionUtils.colors(composer).secretText;
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(1768090332);
                tierColor = CollectionUtils.colors(composer).mutedText;
                composer.endGroup(false);
            }
            TextStyleHolder textStyleHolder3 = CollectionUtils.typography(composer).titleSmall;
            TextComposable.text(tier, null, tierColor, 0L, null, FontWeights.SemiBold, null, 0L, null, 0L, 0, false, 0, 0, null, textStyleHolder3, composer, 1572864, 0, 131002);
            // Closes the header row.
            composer.endGroup(true);
            String description = achievement.getDescription();
            // The description is drawn in muted bodyMedium only when it is non-null; the two
            // branches use separate group keys.
            if (description == null) {
                composer.startReplaceGroup(-1838893810);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1838893809);
                TextStyleHolder textStyleHolder4 = CollectionUtils.typography(composer).bodyMedium;
                TextComposable.text(description, null, CollectionUtils.colors(composer).mutedText, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, textStyleHolder4, composer, 0, 0, 131066);
                composer.endGroup(false);
            }
            LayoutConstant empty = EmptyValue.EMPTY;
            // The progress branch starts with spacerGroup using key -1838542207, and the
            // endGroup(false) at the end of the branch closes that group. The else branch uses a
            // different, empty group.
            if (hasProgress) {
                StringResourceLoader.spacerGroup(2.0f, -1838542207, composer, composer, modifier);
                SizedModifier progressRowModifier = ModifierBuilder.fillMaxWidth(modifier, 1.0f);
                AnimatedState rowPolicy3 = BoxFactory.measurePolicy(spaceBetween, centerVertically, composer, 54);
                int keyHash5 = Long.hashCode(composer.compositeKeyHash);
                CompositionLocalMap localMap5 = composer.currentCompositionLocalMap();
                SizedModifier sized5 = LayoutPolicy.materializeModifier(composer, progressRowModifier);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(providerSwitch);
                } else {
                    composer.useNode();
                }
                NodeUpdater.set(nodeParameterKey, composer, rowPolicy3);
                NodeUpdater.set(nodeParameterKey2, composer, localMap5);
                RecomposeHelper.setKeyHash(keyHash5, composer, nodeParameterKey3, composer);
                NodeUpdater.set(nodeParameterKey4, composer, sized5);
                Double progress = achievement.getProgress();
                // Progress values are truncated toward zero, and null becomes 0. For example,
                // progress 7.9 with nextThreshold 10.0 passes 7 and 10 to the format resource.
                Integer valueOf = progress != null ? (int) progress.doubleValue() : 0;
                Double nextThreshold = achievement.getNextThreshold();
                TextComposable.text(StringResolver.stringResource(R.string.achievements_label_progress, new Object[]{valueOf, nextThreshold != null ? (int) nextThreshold.doubleValue() : 0}, composer), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, CollectionUtils.typography(composer).bodySmall, composer, 0, 0, 131070);
                Double progressPct = achievement.getProgressPct();
                // Builds the percent label: progressPct 42.7 gives "42%", and null gives "0%".
                TextComposable.text(StringResourceLoader.concat(progressPct != null ? (int) progressPct.doubleValue() : 0, "%"), null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, CollectionUtils.typography(composer).bodySmall, composer, 0, 0, 131070);
                composer.endGroup(true);
                float progressValue = this.progress;
                // The bar's callback is remembered and rebuilt only when progress changes or the
                // slot is still empty. If progress is unchanged, the same callback object is
                // reused across passes.
                boolean changed = composer.changed(progressValue);
                Object remembered = composer.rememberedValue();
                if (changed || remembered == empty) {
                    remembered = new ProgressDraw(0, progressValue);
                    composer.updateRememberedValue(remembered);
                }
                // The bar spans the full width at height 6, is clipped with rounded 3 (half the
                // height), and uses the theme's progressFill and progressTrack colours.
                ProgressIndicator.linear((Callback) remembered, LayoutPolicy.clip(ModifierBuilder.height(ModifierBuilder.fillMaxWidth(modifier, 1.0f), 6.0f), DimensionFactory.rounded(3.0f)), CollectionUtils.colors(composer).progressFill, CollectionUtils.colors(composer).progressTrack, 0, 0.0f, null, composer, 0, 112);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1837172782);
                composer.endGroup(false);
            }
            // The unlock time appears only when the achievement is unlocked and unlockedAt is
            // non-null; each condition has its own group.
            if (unlocked) {
                composer.startReplaceGroup(-1998921978);
                Number unlockedAt = achievement.getUnlockedAt();
                if (unlockedAt == null) {
                    composer.startReplaceGroup(-1837039173);
                    composer.endGroup(false);
                } else {
                    composer.startReplaceGroup(-1837039172);
                    long longValue = unlockedAt.longValue();
                    // unlockedAt is treated as seconds and scaled to milliseconds for Date, so 90
                    // becomes 90000. It is formatted as "MMM d, HH:mm" in the device's default
                    // locale, with a new formatter on each pass.
                    String format = new SimpleDateFormat("MMM d, HH:mm", Locale.getDefault()).format(new Date(longValue * 1000L));
                    String unlockedText = StringResolver.stringResource(R.string.achievements_unlocked_at, new Object[]{format}, composer);
                    TextStyleHolder textStyleHolder5 = CollectionUtils.typography(composer).labelSmall;
                    TextComposable.text(unlockedText, null, CollectionUtils.colors(composer).accent, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, textStyleHolder5, composer, 0, 0, 131066);
                    composer.endGroup(false);
                }
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1836727374);
                composer.endGroup(false);
            }
            // The criteria section appears only when criteria is non-null.
            String criteria = achievement.getCriteria();
            if (criteria == null) {
                composer.startReplaceGroup(-1836602104);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-1836602103);
                SizedModifier criteriaModifier = ModifierBuilder.fillMaxWidth(modifier, 1.0f);
                Object remembered2 = composer.rememberedValue();
                ComposeProvider composeProvider = this.criteriaExpanded;
                // The click callback is created on the first pass only, around the
                // criteriaExpanded given at that time, and reused on later passes.
                if (remembered2 == empty) {
                    remembered2 = new CallbackAdapter(composeProvider, 5);
                    composer.updateRememberedValue(remembered2);
                }
                // The whole criteria row is clickable and runs that remembered callback.
                SizedModifier clickableModifier = AlignmentCompanion.clickable(criteriaModifier, false, null, null, (Callback) remembered2, 15);
                // The toggle row uses a spacing of 4 and centres its children vertically.
                AnimatedState rowPolicy4 = BoxFactory.measurePolicy(new StrokeSpec(4.0f, true, new Logger3(8)), centerVertically, composer, 54);
                int keyHash6 = Long.hashCode(composer.compositeKeyHash);
                CompositionLocalMap localMap6 = composer.currentCompositionLocalMap();
                SizedModifier sized6 = LayoutPolicy.materializeModifier(composer, clickableModifier);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(providerSwitch);
                } else {
                    composer.useNode();
                }
                NodeUpdater.set(nodeParameterKey, composer, rowPolicy4);
                NodeUpdater.set(nodeParameterKey2, composer, localMap6);
                RecomposeHelper.setKeyHash(keyHash6, composer, nodeParameterKey3, composer);
                NodeUpdater.set(nodeParameterKey4, composer, sized6);
                int groupKey;
                int labelRes;
                // The label follows the expanded state: true shows the hide string, false the show
                // string, and each uses its own group key.
                if (((Boolean) composeProvider.getValue()).booleanValue()) {
                    groupKey = -326544531;
                    labelRes = R.string.achievements_criteria_hide;
                } else {
                    groupKey = -326356268;
                    labelRes = R.string.achievements_criteria_show;
                }
                String toggleLabel = StringResourceLoader.groupedString(composer, groupKey, labelRes, composer, false);
                TextStyleHolder textStyleHolder6 = CollectionUtils.typography(composer).labelMedium;
                TextComposable.text(toggleLabel, null, CollectionUtils.colors(composer).accent, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, textStyleHolder6, composer, 0, 0, 131066);
                composer.endGroup(true);
                // The criteria text shows and hides with enter and exit transitions as the
                // expanded value changes. It reads the value again rather than reusing the label's
                // earlier read.
                ErrorMapperKt.animatedVisibility(((Boolean) composeProvider.getValue()).booleanValue(), null, AnimationDefaults.enterTransition(null, 15), AnimationDefaults.exitTransition(), null, ComposableLambdaFactory.composableLambda(1305867791, new CriteriaText(criteria, 1), composer), composer, 1600518, 18);
                composer.endGroup(false);
            }
            // Closes the outer layout, the first node opened.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}

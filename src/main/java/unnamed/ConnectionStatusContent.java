/*
 * Draws a connection-status bar as a two-argument composable lambda that takes a composer and
 * change flags and returns Unit. The constructor chooses the kind. The one with the extra int sets
 * kind 0, which hands the status and both actions to ConnectionStatusBody. The three-argument one
 * sets kind 1 and emits the bar itself: a weighted, padded row holding an inner row with an
 * optional spinner and the status text, followed by action buttons picked by the status ordinal.
 * Every node and replace group opened on the composer is closed with end before invoke returns, so
 * the composition's group structure stays balanced.
 */
package unnamed;

import online.turkservis.aiturk.mobil.R;

public final class ConnectionStatusContent implements SuspendFunction2 {
    /**
     * Selects the branch in invoke and is fixed by whichever constructor ran.
     */
    public final int kind;
    public final ConnectionStatus status;
    /**
     * Wired to the retry buttons shown for ordinals 0 and 4.
     */
    public final ClickAction retryAction;
    /**
     * Wired to the reconnect buttons shown for ordinals 0 and 5.
     */
    public final ClickAction reconnectAction;

    public ConnectionStatusContent(ConnectionStatus connectionStatus, ClickAction retryAction, ClickAction reconnectAction) {
        this.kind = 1;
        this.status = connectionStatus;
        this.retryAction = retryAction;
        this.reconnectAction = reconnectAction;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Unit unit = Unit.INSTANCE;
        ConnectionStatus connectionStatus = this.status;
        switch (this.kind) {
            case 0: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changed).getClass();
                // The incoming flags are only cast and checked for null above;
                // ConnectionStatusBody receives fresh flags built by ChangeFlags.bits(1) instead.
                int updatedFlags = ChangeFlags.bits(1);
                ConnectionStatusComposables.ConnectionStatusBody(connectionStatus, this.retryAction, this.reconnectAction, composerImpl, updatedFlags);
                break;
            }
            default: {
                ComposerImpl composerImpl = (ComposerImpl) composer;
                int changedFlags = (Integer) changed;
                // When the low two bits equal 2 the arguments are marked unchanged and
                // shouldExecute may return false, in which case the else branch skips the whole
                // group with skipToGroupEnd.
                if (composerImpl.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                    ModifierCompanion modifierCompanion = ModifierCompanion.INSTANCE;
                    // Outer row: weight 1 in its parent, with 16 units of horizontal and 8 of
                    // vertical padding.
                    SizedModifier rowModifier = SizeModifiers.paddingSymmetric(ModifierBuilder.weight(modifierCompanion, 1.0f), 16.0f, 8.0f);
                    LocalKey localKey = AppHelper.CENTER_VERTICAL_ALIGNMENT;
                    // SpaceBetween pushes the inner row and the buttons to opposite ends, and both
                    // rows centre their children vertically.
                    AnimatedState animatedStateBox = BoxFactory.box(Arrangement.SpaceBetween, localKey, composerImpl, 54);
                    int currentCompositeKeyHash = Long.hashCode(composerImpl.compositeKeyHash);
                    CompositionLocalMap currentCompositionLocalMap = composerImpl.getCurrentCompositionLocalMap();
                    SizedModifier sizedModifierMaterialize = LayoutPolicy.materialize(composerImpl, rowModifier);
                    ComposeRuntimeCompanion composeRuntimeCompanion = ComposeRuntimeCompanion.COMPANION;
                    composeRuntimeCompanion.getClass();
                    // Node protocol, repeated for each layout below: start a reusable node, create
                    // it when inserting or reuse the existing one otherwise, then set measure
                    // policy, composition locals, key hash and modifier. The matching end(true)
                    // comes after the node's content.
                    composerImpl.startReusableNode();
                    if (composerImpl.inserting) {
                        composerImpl.createNode(ComposeNodeConstants.CREATE_NODE);
                    } else {
                        composerImpl.useNode();
                    }
                    NodeParameterKey nodeParameterKey = AppHelper.SIZE_MAPPER_26;
                    NodeUpdater.set(nodeParameterKey, composerImpl, animatedStateBox);
                    NodeParameterKey nodeParameterKey2 = AppHelper.SIZE_MAPPER_25;
                    NodeUpdater.set(nodeParameterKey2, composerImpl, currentCompositionLocalMap);
                    Integer numValueOf = Integer.valueOf(currentCompositeKeyHash);
                    NodeParameterKey nodeParameterKey3 = AppHelper.SIZE_MAPPER_27;
                    NodeUpdater.set(nodeParameterKey3, composerImpl, numValueOf);
                    NodeUpdater.initNode(composerImpl);
                    NodeParameterKey nodeParameterKey4 = AppHelper.SIZE_MAPPER_24;
                    NodeUpdater.set(nodeParameterKey4, composerImpl, sizedModifierMaterialize);
                    // With the constant weight 1 this check passes, and the clamp to
                    // Float.MAX_VALUE leaves 1; the inner row's spec passes true as its second
                    // argument, while the text's spec below passes false.
                    if (!(1.0F > 0.0)) {
                        Preconditions.fail("invalid weight; must be greater than zero");
                    }
                    WeightModifierSpec rowWeight = new WeightModifierSpec(1.0F > Float.MAX_VALUE ? Float.MAX_VALUE : 1.0F, true);
                    // Start arrangement keeps the spinner and the text at the inner row's leading
                    // edge.
                    AnimatedState animatedStateBox2 = BoxFactory.box(Arrangement.Start, localKey, composerImpl, 48);
                    int currentCompositeKeyHash2 = Long.hashCode(composerImpl.compositeKeyHash);
                    CompositionLocalMap currentCompositionLocalMap2 = composerImpl.getCurrentCompositionLocalMap();
                    SizedModifier sizedModifierMaterialize2 = LayoutPolicy.materialize(composerImpl, rowWeight);
                    composerImpl.startReusableNode();
                    if (composerImpl.inserting) {
                        composerImpl.createNode(ComposeNodeConstants.CREATE_NODE);
                    } else {
                        composerImpl.useNode();
                    }
                    NodeUpdater.set(nodeParameterKey, composerImpl, animatedStateBox2);
                    NodeUpdater.set(nodeParameterKey2, composerImpl, currentCompositionLocalMap2);
                    RecomposeHelper.setHash(currentCompositeKeyHash2, composerImpl, nodeParameterKey3, composerImpl);
                    NodeUpdater.set(nodeParameterKey4, composerImpl, sizedModifierMaterialize2);
                    ClickAction reconnectAction = this.reconnectAction;
                    ClickAction retryAction = this.retryAction;
                    // Each branch opens its own replace group, so a status change swaps the
                    // spinner in or out without shifting later groups; the spinner is 16 units
                    // square with 8 units of end padding and uses the primary theme colour.
                    if (connectionStatus == ConnectionStatus.RECONNECTING) {
                        composerImpl.startReplaceGroup(-1431303662);
                        Spinner.Indicator(SizeModifiers.padding(ModifierBuilder.size(modifierCompanion, 16.0f), 0.0f, 0.0f, 8.0f, 0.0f, 11), ((ThemeColors) composerImpl.consume(ThemeLocals.COLORS)).primary, 2.0f, 0L, 0, 0.0f, composerImpl, 390, 56);
                        composerImpl.end(false);
                    } else {
                        composerImpl.startReplaceGroup(-1431035822);
                        composerImpl.end(false);
                    }
                    // Set while the host is unreachable although reconnecting
                    int hostOffline = 0;
                    // hostOffline becomes 1 only when the collected CONNECTED state reads true and
                    // the status is RECONNECTING. Example: RECONNECTING with CONNECTED false
                    // leaves it 0, so the text below uses the reconnecting string on a single
                    // line.
                    if (((Boolean) Utils.collectState(ConnectionKeys.CONNECTED, composerImpl).getValue()).booleanValue() && connectionStatus == ConnectionStatus.RECONNECTING) {
                        hostOffline = 1;
                    }
                    if (!(1.0F > 0.0)) {
                        Preconditions.fail("invalid weight; must be greater than zero");
                    }
                    WeightModifierSpec textWeight = new WeightModifierSpec(1.0F > Float.MAX_VALUE ? Float.MAX_VALUE : 1.0F, false);
                    // Three lines when hostOffline is 1, otherwise one.
                    int maxLines = hostOffline != 0 ? 3 : 1;
                    String statusText;
                    // Ordinals 0, 4 and 5 load fixed string resources, and 3 chooses by
                    // hostOffline; 1, 2 and any other ordinal give an empty string inside an empty
                    // replace group that shares one key.
                    switch (connectionStatus.ordinal()) {
                        case 0:
                            statusText = StringResourceLoader.loadString(composerImpl, 2032079553, R.string.chat_status_disconnected, composerImpl, false);
                            break;
                        case 1:
                            composerImpl.startReplaceGroup(-1429731282);
                            composerImpl.end(false);
                            statusText = "";
                            break;
                        case 2:
                            composerImpl.startReplaceGroup(-1429731282);
                            composerImpl.end(false);
                            statusText = "";
                            break;
                        case 3:
                            // Ordinal 3 wraps the resolve call in its own group, picking the
                            // host-offline string when the flag is 1 and the reconnecting string
                            // otherwise.
                            composerImpl.startReplaceGroup(2032071626);
                            statusText = StringResolver.resolve(hostOffline != 0 ? R.string.aiturk_status_host_offline : R.string.chat_status_reconnecting, composerImpl);
                            composerImpl.end(false);
                            break;
                        case 4:
                            statusText = StringResourceLoader.loadString(composerImpl, 2032083167, R.string.chat_status_no_network, composerImpl, false);
                            break;
                        case 5:
                            statusText = StringResourceLoader.loadString(composerImpl, 2032086785, R.string.chat_status_auth_expired, composerImpl, false);
                            break;
                        default:
                            composerImpl.startReplaceGroup(-1429731282);
                            composerImpl.end(false);
                            statusText = "";
                            break;
                    }
                    // The text uses the body typography and the line limit from above; the
                    // end(true) after it closes the inner row's node.
                    TextComposable.Text(statusText, textWeight, 0L, 0L, null, null, null, 0L, null, 0L, 2, false, maxLines, 0, null, ((Typography) composerImpl.consume(TypographyKey.LOCAL)).bodyStyle, composerImpl, 0, 384, 110588);
                    composerImpl.end(true);
                    // Buttons by ordinal: 0 gets a box with retry and reconnect icon buttons, 4 a
                    // retry button, 5 a reconnect button, and 1, 2, 3 and the rest add nothing;
                    // every case still opens and closes a replace group.
                    switch (connectionStatus.ordinal()) {
                        case 0:
                            composerImpl.startReplaceGroup(-803747992);
                            // A top-aligned box arranged by an 8-unit ShapeSpec; its node setup
                            // follows the same protocol as the rows above.
                            AnimatedState animatedStateBox3 = BoxFactory.box(new ShapeSpec(8.0f, true, new IllegalStateLogger(8)), AppHelper.TOP_ALIGNMENT, composerImpl, 6);
                            int currentCompositeKeyHash3 = Long.hashCode(composerImpl.compositeKeyHash);
                            CompositionLocalMap currentCompositionLocalMap3 = composerImpl.getCurrentCompositionLocalMap();
                            SizedModifier sizedModifierMaterialize3 = LayoutPolicy.materialize(composerImpl, modifierCompanion);
                            composerImpl.startReusableNode();
                            if (composerImpl.inserting) {
                                composerImpl.createNode(ComposeNodeConstants.CREATE_NODE);
                            } else {
                                composerImpl.useNode();
                            }
                            NodeUpdater.set(nodeParameterKey, composerImpl, animatedStateBox3);
                            NodeUpdater.set(nodeParameterKey2, composerImpl, currentCompositionLocalMap3);
                            RecomposeHelper.setHash(currentCompositeKeyHash3, composerImpl, nodeParameterKey3, composerImpl);
                            NodeUpdater.set(nodeParameterKey4, composerImpl, sizedModifierMaterialize3);
                            // Both buttons are tinted with the primary theme colour and differ
                            // only in action and content.
                            EqualityKt.ActionButton(retryAction, null, false, null, ButtonDefaults.tint(0L, ((ThemeColors) composerImpl.consume(ThemeLocals.COLORS)).primary, composerImpl, 13), null, BorderModifiers.RETRY_ICON, composerImpl, 805306368, 494);
                            EqualityKt.ActionButton(reconnectAction, null, false, null, ButtonDefaults.tint(0L, ((ThemeColors) composerImpl.consume(ThemeLocals.COLORS)).primary, composerImpl, 13), null, BorderModifiers.RECONNECT_ICON, composerImpl, 805306368, 494);
                            // end(true) closes the box node and end(false) closes the replace
                            // group; swapping them would unbalance the composition.
                            composerImpl.end(true);
                            composerImpl.end(false);
                            break;
                        case 1:
                            composerImpl.startReplaceGroup(-801558028);
                            composerImpl.end(false);
                            break;
                        case 2:
                            composerImpl.startReplaceGroup(-801558028);
                            composerImpl.end(false);
                            break;
                        case 3:
                            composerImpl.startReplaceGroup(-801589772);
                            composerImpl.end(false);
                            break;
                        case 4:
                            composerImpl.startReplaceGroup(-802621762);
                            EqualityKt.ActionButton(retryAction, null, false, null, ButtonDefaults.tint(0L, ((ThemeColors) composerImpl.consume(ThemeLocals.COLORS)).primary, composerImpl, 13), null, BorderModifiers.RETRY_CONTENT, composerImpl, 805306368, 494);
                            composerImpl.end(false);
                            break;
                        case 5:
                            composerImpl.startReplaceGroup(-802098947);
                            EqualityKt.ActionButton(reconnectAction, null, false, null, ButtonDefaults.tint(0L, ((ThemeColors) composerImpl.consume(ThemeLocals.COLORS)).primary, composerImpl, 13), null, BorderModifiers.RECONNECT_CONTENT, composerImpl, 805306368, 494);
                            composerImpl.end(false);
                            break;
                        default:
                            composerImpl.startReplaceGroup(-801558028);
                            composerImpl.end(false);
                            break;
                    }
                    // Closes the outer row node opened at the top of this branch.
                    composerImpl.end(true);
                } else {
                    composerImpl.skipToGroupEnd();
                }
                break;
            }
        }
        return unit;
    }

    /**
     * Setting kind 0 routes invoke to ConnectionStatusBody; the int argument itself is not kept.
     */
    public ConnectionStatusContent(ConnectionStatus connectionStatus, ClickAction retryAction, ClickAction reconnectAction, int marker) {
        this.kind = 0;
        this.status = connectionStatus;
        this.retryAction = retryAction;
        this.reconnectAction = reconnectAction;
    }
}

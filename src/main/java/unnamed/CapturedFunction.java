/*
 * Four-argument composable lambda whose body is chosen by switchIndex and which reads up to four
 * captured values. Branch 0 handles a transform gesture: it keeps scale between 1 and 5, pans
 * horizontally only while zoomed in, always pans vertically, and dismisses when the vertical
 * offset passes 120 at base scale. Any other index renders a navigation entry, providing the
 * lifecycle owner, animated scope, shared-transition scope and shared-element map as composition
 * locals.
 */
package unnamed;

import java.util.Map;

public final class CapturedFunction implements ComposableFunction {
    public final int switchIndex;
    public final Object capture1;
    public final Object capture2;
    public final Object capture3;
    public final Object capture4;

    public CapturedFunction(Object p1, Object p2, Object p3, Object p4, int switchIndex) {
        this.switchIndex = switchIndex;
        this.capture1 = p1;
        this.capture2 = p2;
        this.capture3 = p3;
        this.capture4 = p4;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        Unit unit = Unit.INSTANCE;
        Object first = this.capture1;
        Object second = this.capture2;
        Object third = this.capture3;
        Object fourth = this.capture4;
        switch (this.switchIndex) {
            case 0: {
                ClickAction onDismiss = (ClickAction) first;
                MutableFloatState scale = (MutableFloatState) second;
                MutableFloatState offsetX = (MutableFloatState) third;
                MutableFloatState offsetY = (MutableFloatState) fourth;
                Offset centroid = (Offset) p1;
                Offset pan = (Offset) p2;
                float zoom = (Float) p3;
                ((Float) p4).floatValue();
                // Example: scale 4 with zoom 1.5 gives 6, clamped to 5; scale 1 with zoom 0.5
                // gives 0.5, clamped to 1.
                float newScale = RangesKt.coerceIn(scale.getFloatValue() * zoom, 1.0f, 5.0f);
                scale.setFloatValue(newScale);
                float x;
                if (newScale > 1.0f) {
                    float currentX = offsetX.getFloatValue();
                    // Pan x is taken from the high 32 bits of the packed offset as float bits; y
                    // below comes from the low 32 bits.
                    x = Float.intBitsToFloat((int) (pan.packedValue >> 32)) + currentX;
                } else {
                    x = 0.0f;
                }
                offsetX.setFloatValue(x);
                float currentY = offsetY.getFloatValue();
                offsetY.setFloatValue(Float.intBitsToFloat((int) (pan.packedValue & 4294967295L)) + currentY);
                // Dragging down past 120 while not zoomed in triggers the dismiss action.
                if (newScale <= 1.0f && offsetY.getFloatValue() > 120.0f) {
                    onDismiss.run();
                }
                return unit;
            }
            default: {
                NavigationEntry entry = (NavigationEntry) first;
                StateCollection pending = (StateCollection) second;
                ObjectRef scopeRef = (ObjectRef) third;
                Map sharedKeys = (Map) fourth;
                Object animatedScope = (AnimatedScope) p1;
                SharedTransitionScope transitionScope = (SharedTransitionScope) p2;
                Composer composer = (Composer) p3;
                ((Integer) p4).intValue();
                // The lifecycle state is RESUMED only when the navigator's current route equals
                // the selected route and the pending collection is empty; otherwise it is STARTED.
                LifecycleOwnerState lifecycleOwner = LifecycleComposables.rememberLifecycleOwner(Intrinsics.areEqual(entry.navigator.currentRoute(), entry.selectedRoute.getValue()) && pending.isEmpty() ? LifecycleState.RESUMED : LifecycleState.STARTED, composer);
                Object remembered = composer.rememberedValue();
                // The first composition stores the given animated scope, and later compositions
                // reuse that stored scope, so scopeRef keeps the scope from the first composition.
                if (remembered == EmptyMarker.INSTANCE) {
                    composer.updateRememberedValue(animatedScope);
                } else {
                    animatedScope = remembered;
                }
                scopeRef.element = (AnimatedScope) animatedScope;
                ProvidedValue[] providedValues = {LifecycleOwnerLocal.LOCAL.provides(lifecycleOwner), AnimatedContentScopeLocal.LOCAL.provides((AnimatedScope) scopeRef.element), SharedTransitionScopeLocal.LOCAL.provides(transitionScope), SharedElementsLocal.LOCAL.provides(MapHelpers.transform(new SharedKeyMapper(transitionScope), sharedKeys))};
                RuntimeHelpers.provideLocals(providedValues, ComposableLambdas.remember(-1734941436, new ScopedContent(transitionScope, 14), composer), composer, 56);
                return unit;
            }
        }
    }
}

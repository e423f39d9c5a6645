/*
 * In the clock role, the standalone clock answers position queries while active, and a renderer's
 * clock is adopted when that renderer is enabled. Parameter changes go first to the renderer clock
 * and then, as it reports them back, to the standalone clock. In the scanner role, release drops
 * pending handler work and unregisters the receiver at most once. In the composable role, Content
 * builds a full-width box aligned by active and provides the stored layout scope to its body. A
 * method called on an instance built for another role casts fields to the wrong type and throws.
 */
package unnamed;

import android.os.Handler;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.Objects;

// One merged class serves three roles: a scanner inactivity timer, a media clock and a composable.
// Its fields carry a different meaning for each constructor.
public final class SwitchableMediaClock implements ScopedContent, PlaybackClock {
    /**
     * A Handler in the scanner role, the adopted renderer in the clock role, the detail text in
     * the composable role.
     */
    public Object handler;
    public boolean isEnabled;
    /**
     * Scanner role: release unregisters only while this is true. Clock role: true means the
     * standalone clock answers. Composable role: true selects end alignment.
     */
    public boolean active;
    public final Object receiver;
    /**
     * The inactivity callback, the adopted renderer clock (null until one is enabled), or the
     * theme.
     */
    public Object rendererClock;
    /**
     * The activity, the StandaloneClock, or the layout scope.
     */
    public final Object standaloneClock;

    /**
     * Scanner role. active starts false, so release does not unregister until active is set.
     */
    public SwitchableMediaClock(CaptureActivity activity, InactivityCallback callback) {
        this.active = false;
        this.standaloneClock = activity;
        this.rendererClock = callback;
        this.receiver = new ClockReceiver(this, 1);
        this.handler = new Handler();
    }

    /**
     * Clock role. It starts active on a new standalone clock, with no renderer clock yet.
     */
    public SwitchableMediaClock(ReceiverSource receiver, ClockConfig standaloneClock) {
        this.receiver = receiver;
        this.standaloneClock = new StandaloneClock(standaloneClock);
        this.active = true;
    }

    @Override
    public void setPlaybackParameters(PlaybackSettings playbackParameters) {
        PlaybackSettings appliedParameters;
        // A renderer clock may adjust the request, so the values it reports back, not the
        // requested ones, go to the standalone clock, and the two stay in step.
        PlaybackClock mediaClock = (PlaybackClock) this.rendererClock;
        if (mediaClock != null) {
            mediaClock.setPlaybackParameters(playbackParameters);
            appliedParameters = ((PlaybackClock) this.rendererClock).getPlaybackParameters();
        } else {
            appliedParameters = playbackParameters;
        }
        ((StandaloneClock) this.standaloneClock).setPlaybackParameters(appliedParameters);
    }

    @Override
    public long getPositionUs() {
        if (this.active) {
            return ((StandaloneClock) this.standaloneClock).getPositionUs();
        }
        // When inactive, a renderer clock must have been adopted, or requireNonNull throws.
        PlaybackClock mediaClock = (PlaybackClock) this.rendererClock;
        Objects.requireNonNull(mediaClock);
        return mediaClock.getPositionUs();
    }

    @Override
    public PlaybackSettings getPlaybackParameters() {
        PlaybackClock mediaClock = (PlaybackClock) this.rendererClock;
        return mediaClock != null ? mediaClock.getPlaybackParameters() : ((StandaloneClock) this.standaloneClock).playbackParameters;
    }

    @Override
    public boolean hasSkippedSilence() {
        if (this.active) {
            // While active, silence skipping is reported as false.
            Objects.requireNonNull((StandaloneClock) this.standaloneClock);
            return false;
        }
        PlaybackClock mediaClock = (PlaybackClock) this.rendererClock;
        Objects.requireNonNull(mediaClock);
        return mediaClock.hasSkippedSilence();
    }

    public void onRendererEnabled(ClockedRenderer renderer) {
        try {
            PlaybackClock currentClock;
            PlaybackClock rendererMediaClock = renderer.getMediaClock();
            // A renderer without a clock, or the one already adopted, changes nothing.
            if (rendererMediaClock == null || rendererMediaClock == (currentClock = (PlaybackClock) this.rendererClock)) {
                return;
            }
            if (currentClock != null) {
                // Only one renderer clock may be adopted. A second one throws PlaybackFailure
                // wrapping an IllegalStateException.
                throw new PlaybackFailure(2, new IllegalStateException("Multiple renderer media clocks enabled."), 1000);
            }
            this.rendererClock = rendererMediaClock;
            this.handler = renderer;
            // The adopted clock starts from the standalone clock's current parameters.
            PlaybackSettings playbackParameters = ((StandaloneClock) this.standaloneClock).playbackParameters;
            ((ParametersTarget) rendererMediaClock).setPlaybackParameters(playbackParameters);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, propagates unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Pending handler callbacks are dropped on every call. The receiver is unregistered at most
     * once, because active is cleared afterwards.
     */
    public void release() {
        ((Handler) this.handler).removeCallbacksAndMessages(null);
        if (this.active) {
            ((CaptureActivity) this.standaloneClock).unregisterReceiver((ClockReceiver) this.receiver);
            this.active = false;
        }
    }

    @Override
    public void Content(ContentScope scope, BiometricsModule composer, int changed) {
        composer.startRestartGroup(-970375349);
        // The bit for this instance is 32 when it changed and 16 when it did not, combined with
        // the caller's bits.
        int dirty = (composer.changed(this) ? 32 : 16) | changed;
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            SizedModifier modifier = ModifierBuilder.fillWidth(ModifierCompanion.INSTANCE, 1.0F);
            boolean active = this.active;
            // End alignment when active, start otherwise.
            ContentAlignment alignment = active ? LayoutConstants.CENTER_END : LayoutConstants.CENTER_START;
            LayoutScope layoutScope = (LayoutScope) this.standaloneClock;
            String label = (String) this.receiver;
            boolean enabled = this.isEnabled;
            ComposeTheme theme = (ComposeTheme) this.rendererClock;
            String detail = (String) this.handler;
            NodeMeasurePolicy measurePolicy = BoxLayouts.boxPolicy(alignment, false);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValueMap locals = composer.currentLocals();
            SizedModifier materialized = LayoutPolicy.materialize(composer, modifier);
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(NodeFactories.CONSTRUCTOR);
            } else {
                composer.useNode();
            }
            NodeUpdater.set(LayoutConstants.SET_MEASURE_POLICY, composer, measurePolicy);
            NodeUpdater.set(LayoutConstants.SET_LOCALS, composer, locals);
            NodeUpdater.set(LayoutConstants.SET_KEY_HASH, composer, Integer.valueOf(keyHash));
            NodeUpdater.updateKeyHash(composer);
            NodeUpdater.set(LayoutConstants.SET_MODIFIER, composer, materialized);
            // The stored layout scope is provided to the remembered body, which gets the label,
            // enabled, active, theme, detail and scope.
            CompositionProviders.provide(AppLocals.LOCAL_LAYOUT_SCOPE.provides(layoutScope),
                    ComposableLambdas.remember(1737297093, new ScopedContentBody(label, enabled, active, theme, detail, scope), composer),
                    composer, 56);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            // On recomposition, the callback runs Content again with the same scope and changed
            // bits.
            restartScope.updateBlock = new RestartCallback(this, scope, changed, 12);
        }
    }

    /**
     * Composable role; every field is set from the arguments.
     */
    public SwitchableMediaClock(boolean active, LayoutScope layoutScope, String label, boolean enabled, ComposeTheme theme, String detail) {
        this.active = active;
        this.standaloneClock = layoutScope;
        this.receiver = label;
        this.isEnabled = enabled;
        this.rendererClock = theme;
        this.handler = detail;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

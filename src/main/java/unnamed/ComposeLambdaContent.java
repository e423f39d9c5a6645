/*
 * Holds a fixed set of UI values and callbacks and, each time it is invoked as a composable
 * lambda, draws one padded, full-width bordered surface whose content is a ChatComposer built from
 * those same values. The constructor only stores its arguments and invoke reads them back
 * unchanged, so what is drawn depends only on construction-time values plus the theme read from
 * the composer. Before drawing, invoke calls V on the composer with bits of the changed-flags
 * integer; when V returns false it calls Y and draws nothing.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Implements ComposeFunction with a three-argument invoke taking a scope, a composer and a boxed
 * changed-flags integer; all state is in public final fields.
 */
public final class ComposeLambdaContent implements ComposeFunction {

	public final ContentScope scope;
	public final ThemeColors theme;
	public final boolean enabled;
	public final String label;
	public final List items;
	public final boolean isPreparing;

	public final boolean hasSessionError;
	public final boolean palette;
	public final String title;
	public final String hint;
	public final boolean isSendEnabled;
	public final Callback onSend;
	public final ValueCallback onInputChange;
	public final Callback onAttach;
	public final boolean showAttach;
	public final boolean allowMultiline;
	public final Callback onRecord;
	public final Boolean isRecording;
	public final Boolean isStopping;
	public final boolean showSend;
	public final boolean showVoice;

	public final boolean showDivider;
	public final Callback onRetry;
	public final boolean isCompact;
	public final String modelName;
	public final String agentName;
	public final boolean isLocked;
	public final Callback onModelClick;
	public final Callback onAgentClick;
	public final Callback onHelpClick;
	public final Callback onSettingsClick;
	public final boolean isBusy;
	public final Callback onCancel;
	public final Callback onDismiss;
	public final Callback onAccept;
	public final Callback onReject;
	public final Map labels;
	public final ContentOptions modifier;
	public final ValueCallback onSuggestionPick;
	public final ValueCallback onItemClick;
	public final boolean isQueued;
	public final boolean isDimmed;

	public final a62 shape;
	public final LayoutDensity density;
	public final StateHolder hintState;
	public final Callback onHint;
	public final Callback onHintDismiss;
	public final StateHolder textState;
	public final StateHolder expandedState;

	/**
	 * Assigns each argument to the field of the same name by reference, with no checks; the
	 * parameter order differs from the field order, so callers must match arguments by position in
	 * this list.
	 */
	public ComposeLambdaContent(
			ContentScope scope,
			ThemeColors theme,
			a62 shape,
			Callback onSend,
			Callback onAttach,
			Callback onRecord,
			Callback onRetry,
			Callback onModelClick,
			Callback onAgentClick,
			Callback onHelpClick,
			Callback onSettingsClick,
			Callback onCancel,
			Callback onDismiss,
			Callback onAccept,
			Callback onReject,
			Callback onHint,
			Callback onHintDismiss,
			ValueCallback onInputChange,
			ValueCallback onSuggestionPick,
			ValueCallback onItemClick,
			StateHolder hintState,
			StateHolder textState,
			StateHolder expandedState,
			LayoutDensity density,
			ContentOptions modifier,
			Boolean isRecording,
			Boolean isStopping,
			String label,
			String title,
			String hint,
			String modelName,
			String agentName,
			List items,
			Map labels,
			boolean enabled,
			boolean isPreparing,
			boolean hasSessionError,
			boolean palette,
			boolean isSendEnabled,
			boolean showAttach,
			boolean allowMultiline,
			boolean showSend,
			boolean showVoice,
			boolean showDivider,
			boolean isCompact,
			boolean isLocked,
			boolean isBusy,
			boolean isQueued,
			boolean isDimmed) {

		this.theme = theme;
		this.enabled = enabled;
		this.scope = scope;
		this.label = label;
		this.items = items;
		this.isPreparing = isPreparing;
		this.hasSessionError = hasSessionError;
		this.palette = palette;
		this.title = title;
		this.hint = hint;
		this.isSendEnabled = isSendEnabled;
		this.onSend = onSend;
		this.onInputChange = onInputChange;
		this.onAttach = onAttach;
		this.showAttach = showAttach;
		this.allowMultiline = allowMultiline;
		this.onRecord = onRecord;
		this.isRecording = isRecording;
		this.isStopping = isStopping;
		this.showSend = showSend;
		this.showVoice = showVoice;

		this.showDivider = showDivider;
		this.onRetry = onRetry;
		this.isCompact = isCompact;
		this.modelName = modelName;
		this.agentName = agentName;
		this.isLocked = isLocked;
		this.onModelClick = onModelClick;
		this.onAgentClick = onAgentClick;
		this.onHelpClick = onHelpClick;
		this.onSettingsClick = onSettingsClick;
		this.isBusy = isBusy;
		this.onCancel = onCancel;
		this.onDismiss = onDismiss;
		this.onAccept = onAccept;
		this.onReject = onReject;
		this.labels = labels;
		this.modifier = modifier;
		this.onSuggestionPick = onSuggestionPick;
		this.onItemClick = onItemClick;
		this.isQueued = isQueued;
		this.isDimmed = isDimmed;

		this.shape = shape;
		this.density = density;
		this.hintState = hintState;
		this.onHint = onHint;
		this.onHintDismiss = onHintDismiss;
		this.textState = textState;
		this.expandedState = expandedState;
	}

	@Override
	public final Object invoke(
			final Object scope,
			final Object composer,
			final Object changedArg
	) {
		// The casts throw ClassCastException for other argument types, and unboxing changedArg
		// throws NullPointerException when it is null.
		ComposeScope receiver = (ComposeScope) scope;
		Composer composer2 = (Composer) composer;
		int changed = (Integer) changedArg;
		// getClass() is called only for its null check, so a null scope throws
		// NullPointerException here, before anything is drawn.
		receiver.getClass();
		// The first argument is the lowest flag bit; the second is false only when bit 0x10 is set
		// and bit 0x01 is clear, so changed = 0x10 gives V(0, false) and changed = 0x11 gives V(1,
		// true).
		if (composer2.V(changed & 1, (changed & 0x11) != 0x10)) {
			final SizedModifier modifier = PaddingModifiers.padding(SizeModifiers.fill(bu3.m, 1.0F), 12.0F, 8.0F);
			final SurfaceStyle colors = ((ThemeValues) composer2.j(ThemeLocals.VALUES)).surface;
			// The local modifier and the parameter named scope shadow the fields of the same
			// names, so the ChatComposer call below must use this.scope and this.modifier to pass
			// the stored values rather than the invoke arguments.
			final ThemeColors theme = this.theme;
			final SurfaceStyle surfaceColor = colors;
			// Elevation, border width and disabled border are all passed as zero, while a separate
			// stroke of width 1.0 in theme.border is passed as the border.
			final float elevation = 0;
			final float borderWidth = 0;
			final long disabledBorder = 0;
			// The surface style comes from the theme local read through the composer and the
			// background from the stored theme; the content is a composable lambda wrapping a
			// ChatComposer that receives every stored field, and the integer constants are passed
			// on unchanged.
			Surfaces.draw(modifier, surfaceColor, theme.background, disabledBorder, borderWidth, elevation,
					Borders.stroke(1.0F, theme.border),
					ComposableLambdaFactory.create(
							1430287172,
							new ChatComposer(
									this.scope, theme, shape,
									onSend, onAttach, onRecord, onRetry, onModelClick, onAgentClick, onHelpClick,
									onSettingsClick, onCancel, onDismiss, onAccept, onReject, onHint, onHintDismiss,
									onInputChange, onSuggestionPick, onItemClick, hintState, textState, expandedState,
									density, this.modifier, isRecording, isStopping, label, title, hint,
									modelName, agentName, items, labels, enabled, isPreparing, hasSessionError, palette,
									isSendEnabled, showAttach, allowMultiline, showSend, showVoice, showDivider, isCompact, isLocked, isBusy, isQueued, isDimmed),
							composer2),
					composer2, 12582918, 56);
		} else {
			composer2.Y();
		}
		// Unit.INSTANCE is returned on both the drawing and the skipping path.
		return Unit.INSTANCE;
	}


}

/*
 * Composable content block that carries the settings of a message field and hands them to
 * MessageBanner.show. When run, it prepends a remembered click handler with top spacing if an
 * onClick is present. In the error state it also makes the field clickable with the default error
 * message attached, and it picks the error color. The field is fixed at 280 by 56. A nested lambda
 * built from many of the same settings supplies the inner content.
 */
package unnamed;

import online.turkservis.aiturk.mobil.R;

public final class ErrorMessageContent implements SuspendFunction2 {
    public final SizedModifier $modifier;
    public final SuspendFunction2 $onClick;
    public final boolean $isError;
    public final TextStyleSpec $textStyle;
    public final String $message;
    public final Function1Callback $onAction;
    public final boolean $enabled;
    public final boolean $readOnly;
    public final TextStyleHolder $textColor;
    public final Insets $contentPadding;
    public final ShapeSpec $shapeSpec;
    public final boolean $fillWidth;
    public final int $minLines;
    public final int $maxLines;
    public final ColorPalette $colors;
    public final CoroutineHolder $elevation;
    public final SuspendFunction2 $trailingContent;
    public final SuspendFunction2 $leadingContent;
    public final SuspendFunction2 $titleContent;
    public final ShapeStyle $shapeStyle;

    public ErrorMessageContent(SizedModifier modifier, SuspendFunction2 onClick, boolean isError, TextStyleSpec textStyle, String message, Function1Callback onAction, boolean enabled, boolean readOnly, TextStyleHolder textColor, Insets contentPadding, ShapeSpec shapeSpec, boolean fillWidth, int minLines, int maxLines, ColorPalette colors, CoroutineHolder elevation, SuspendFunction2 trailingContent, SuspendFunction2 leadingContent, SuspendFunction2 titleContent, ShapeStyle shapeStyle) {
        this.$modifier = modifier;
        this.$onClick = onClick;
        this.$isError = isError;
        this.$textStyle = textStyle;
        this.$message = message;
        this.$onAction = onAction;
        this.$enabled = enabled;
        this.$readOnly = readOnly;
        this.$textColor = textColor;
        this.$contentPadding = contentPadding;
        this.$shapeSpec = shapeSpec;
        this.$fillWidth = fillWidth;
        this.$minLines = minLines;
        this.$maxLines = maxLines;
        this.$colors = colors;
        this.$elevation = elevation;
        this.$trailingContent = trailingContent;
        this.$leadingContent = leadingContent;
        this.$titleContent = titleContent;
        this.$shapeStyle = shapeStyle;
    }

    @Override
    public final Object advance(Object obj, Object obj2) {
        UiComposer composer = (UiComposer) obj;
        int flags = ((Number) obj2).intValue();
        // Work runs only when shouldExecute allows it. For example, flags 2 gives (2 & 3) == 2 and
        // passes false, while flags 0, 1 or 3 pass true.
        if (composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            SuspendFunction2 onClick = this.$onClick;
            SizedModifier modifier = ModifierCompanion.INSTANCE;
            if (onClick != null) {
                // The two branches open groups under different keys, so switching onClick between
                // null and non-null does not mix their remembered slots.
                composer.startGroup(-903490605);
                Object remembered = composer.rememberedValue();
                // The handler has no inputs, so it is created once on the first pass and reused
                // afterwards.
                if (remembered == ComposerEmptyHolder.EMPTY) {
                    remembered = new RetryHandler(22);
                    composer.updateRememberedValue(remembered);
                }
                // Spacing is read from the current composition, so it follows the theme in effect.
                modifier = SizeModifiers.padding(ClickModifiers.clickable(modifier, true, (Function1Callback) remembered), 0.0f, ComposeResources.currentSpacing(composer), 0.0f, 0.0f, 13);
                composer.endGroup(false);
            } else {
                composer.startGroup(-903106918);
                composer.endGroup(false);
            }
            // The caller's modifier comes first, then the click and padding modifiers.
            SizedModifier combined = this.$modifier.then(modifier);
            String errorMessage = ComposeResources.stringResource(R.string.default_error_message, composer);
            boolean isError = this.$isError;
            // Both branches end with the same 280 by 56 size, so the error state changes behavior
            // but not the field's dimensions.
            SizedModifier sized = ModifierBuilder.size(isError ? ClickModifiers.clickable(combined, false, new TaskFieldUpdate(errorMessage, 26)) : combined, 280.0f, 56.0f);
            TextStyleSpec textStyle = this.$textStyle;
            // The error color replaces the normal color only while isError is true.
            long resolvedColor = isError ? textStyle.errorColor : textStyle.normalColor;
            ColorHolder resolvedColorHolder = new ColorHolder(resolvedColor);
            SuspendFunction2 function2 = this.$titleContent;
            ShapeStyle shapeStyle = this.$shapeStyle;
            // The inner content receives onClick, the three slot contents, the style and the
            // shape, so it can draw the parts the banner call does not take directly.
            ComposableBlock content = ComposableLambdaFactory.composableLambda(-1189274459, new MessageContentLambda(this.$message, this.$enabled, this.$fillWidth, this.$colors, this.$elevation, this.$isError, this.$onClick, this.$trailingContent, this.$leadingContent, function2, textStyle, shapeStyle), composer);
            MessageBanner.show(this.$message, this.$onAction, sized, this.$enabled, this.$readOnly, this.$textColor, this.$contentPadding, this.$shapeSpec, this.$fillWidth, this.$minLines, this.$maxLines, this.$colors, null, this.$elevation, resolvedColorHolder, content, composer, 0, 4096);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}

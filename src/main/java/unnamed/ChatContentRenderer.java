/*
 * Captures the twelve arguments of ChatComposables.StyledTextWithDirection and replays them when
 * invoked with a composer. The constructor only stores them; n casts its first argument to hb2 and
 * forwards every stored value in constructor order.
 */
package unnamed;

public final class ChatContentRenderer implements ma2 {
   public final String text;
   public final long fontSize;
   public final p23 weight;
   public final f86 textStyle;
   public final String locale;
   public final boolean enabled;
   public final long letterSpacing;
   public final f85 renderStyle;
   public final eu3 modifier;
   public final Boolean inline;
   public final int changed;
   public final int defaultBits;

   public ChatContentRenderer(
      String text,
      long fontSize,
      p23 weight,
      f86 textStyle,
      String locale,
      boolean enabled,
      long letterSpacing,
      f85 renderStyle,
      eu3 modifier,
      Boolean inline,
      int changed,
      int defaultBits
   ) {
      this.text = text;
      this.fontSize = fontSize;
      this.weight = weight;
      this.textStyle = textStyle;
      this.locale = locale;
      this.enabled = enabled;
      this.letterSpacing = letterSpacing;
      this.renderStyle = renderStyle;
      this.modifier = modifier;
      this.inline = inline;
      this.changed = changed;
      this.defaultBits = defaultBits;
   }

   @Override
   public final Object n(Object composer, Object changedArg) {
      ((Number) changedArg).intValue();
      // The changed flags passed on come from the stored changed field with bit 0 set before
      // eq3.N, not from changedArg; defaultBits passes through unchanged.
      ChatComposables.StyledTextWithDirection(
         this.text,
         this.fontSize,
         this.weight,
         this.textStyle,
         this.locale,
         this.enabled,
         this.letterSpacing,
         this.renderStyle,
         this.modifier,
         this.inline,
         (hb2) composer,
         eq3.N(this.changed | 1),
         this.defaultBits
      );
      return nj6.a;
   }
}

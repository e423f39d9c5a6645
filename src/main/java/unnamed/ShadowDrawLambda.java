/*
 * Draws the node's content first, then paints a brush over it in one of three ways: at the stored
 * size directly, clipped to a rectangle inset from the canvas edges when the packed width is under
 * the threshold, or at a size derived from the threshold and offset, passing the two colors and
 * the shape.
 */
package unnamed;

public final class ShadowDrawLambda implements Function1Callback {
   public final boolean clipOnly;
   public final Brush brush;
   public final long offset;
   public final float threshold;
   public final float inset;
   public final long ambientColor;
   public final long spotColor;
   public final StrokeStyle shape;

   public ShadowDrawLambda(boolean clipOnly, ColorBrush brush, long offset, float threshold, float inset, long ambientColor, long spotColor, StrokeStyle shape) {
      this.clipOnly = clipOnly;
      this.brush = brush;
      this.offset = offset;
      this.threshold = threshold;
      this.inset = inset;
      this.ambientColor = ambientColor;
      this.spotColor = spotColor;
      this.shape = shape;
   }

   @Override
   public final Object invoke(Object arg) {
      DrawScope scope = (DrawScope)arg;
      scope.drawContent();
      CanvasScope canvasScope = scope.canvasScope;
      boolean clipOnly = this.clipOnly;
      Brush brush = this.brush;
      long offset = this.offset;
      // clipOnly skips both the threshold test and the inset clip.
      if (clipOnly) {
         DrawHelpers.drawBrush(scope, brush, 0L, 0L, offset, (StrokeStyle)null, 246);
      } else {
         // offset packs two floats; its high 32 bits are read as the width.
         float width = Float.intBitsToFloat((int)(offset >> 32));
         float threshold = this.threshold;
         if (width < threshold) {
            // Example: a canvas of 100 by 40 with inset 4 gives the clip rectangle (4, 4, 96, 36).
            float right = Float.intBitsToFloat((int)(canvasScope.getSize() >> 32)) - this.inset;
            float bottom = Float.intBitsToFloat((int)(canvasScope.getSize() & 4294967295L)) - this.inset;
            OutboxController controller = canvasScope.controller;
            long savedValue = controller.getCurrentDuration();
            // The restore sits in finally, so it runs even when drawing throws.
            controller.getConfig().save();

            try {
               ((ParserState)controller.first).clipRect(this.inset, this.inset, right, bottom, 0);
               DrawHelpers.drawBrush(scope, brush, 0L, 0L, offset, (StrokeStyle)null, 246);
            } finally {
               StringResourceLoader.restore(controller, savedValue);
            }
         } else {
            long size = Geometry.withWidth(threshold, offset);
            DrawHelpers.drawBrush(scope, brush, this.ambientColor, this.spotColor, size, this.shape, 208);
         }
      }

      return NullableStrings.instance;
   }
}

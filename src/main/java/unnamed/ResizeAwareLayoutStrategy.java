/*
 * Builds one yj1 entry per track in tiles, marking whether each is within a pixel limit derived
 * from a target size. The target comes from targetSize when set, otherwise from config.e and
 * config.f. A first pass finds the limit; a second pass tags each track against it and collects
 * the entries in index order.
 */
package unnamed;

import android.graphics.Point;

public final class ResizeAwareLayoutStrategy implements wj1 {
   public final uj1 config;
   public final String tag;
   public final int[] rawSizes;
   public final Point targetSize;

   public ResizeAwareLayoutStrategy(uj1 config, String tag, int[] rawSizes, Point targetSize) {
      this.config = config;
      this.tag = tag;
      this.rawSizes = rawSizes;
      this.targetSize = targetSize;
   }

   @Override
   public gz4 c(int width, vd6 tiles, int[] screenSize) {
      int rawSize = this.rawSizes[width];
      int wTarget = this.targetSize != null ? this.targetSize.x : this.config.e;
      int hTarget = this.targetSize != null ? this.targetSize.y : this.config.f;
      boolean allowRotation = this.config.h;
      // Stays MAX_VALUE, meaning no limit, when either target side is MAX_VALUE or when no track
      // passes the checks below.
      int maxProjSize = Integer.MAX_VALUE;
      if (wTarget != Integer.MAX_VALUE && hTarget != Integer.MAX_VALUE) {
         for (int l = 0; l < tiles.a; ++l) {
            i82 track = tiles.d[l];
            int trackWidth = track.w;
            int trackHeight = track.x;
            if (trackWidth > 0 && trackHeight > 0) {
               int targetWidth;
               int targetHeight;
               // Flip the target orientation to match the track when rotation is allowed.
               if (allowRotation && (trackWidth > trackHeight) != (wTarget > hTarget)) {
                  // Example: a 720x1280 track against a 1920x1080 target turns the target into
                  // 1080x1920.
                  targetWidth = hTarget;
                  targetHeight = wTarget;
               } else {
                  targetWidth = wTarget;
                  targetHeight = hTarget;
               }

               Point size;
               // Cross-multiplied aspect test: a track at least as wide as the target keeps the
               // target width and derives the height through bl6.e; otherwise it keeps the height
               // and derives the width.
               if (trackWidth * targetHeight >= trackHeight * targetWidth) {
                  size = new Point(targetWidth, bl6.e(trackHeight * targetWidth, trackWidth));
               } else {
                  size = new Point(bl6.e(trackWidth * targetHeight, trackHeight), targetHeight);
               }

               int pixels = track.w * track.x;
               // A track qualifies if both of its sides reach 98% of the fitted size; the smallest
               // pixel count among the qualifiers becomes the limit.
               if (track.w >= (int)((float)size.x * 0.98F) && track.x >= (int)((float)size.y * 0.98F) && pixels < maxProjSize) {
                  maxProjSize = pixels;
               }
            }
         }
      } else {
         maxProjSize = Integer.MAX_VALUE;
      }

      ln2 builder = pn2.i();

      for (int index = 0; index < tiles.a; ++index) {
         i82 track = tiles.d[index];
         int pixels;
         if (track.w != -1 && track.x != -1) {
            pixels = track.w * track.x;
         } else {
            pixels = -1;
         }
         // A track with a -1 side has unknown size and counts as within only when there is no
         // limit.
         boolean withinMaxPixels = maxProjSize == Integer.MAX_VALUE || pixels != -1 && pixels <= maxProjSize;

         builder.b(new yj1(width, tiles, index, this.config, screenSize[index], this.tag, rawSize, withinMaxPixels));
      }

      return builder.f();
   }
}

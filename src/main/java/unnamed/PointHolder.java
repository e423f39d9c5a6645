/*
 * A mutable pair of ints x and y with a fixed kind. readBounds fills them from a RecyclerView
 * item's left and top edges, and toPoint wraps them in an android.graphics.Point. toString prints
 * "<x y>" for kind 1 and the default Object form for any other kind.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import android.graphics.Point;
import android.view.View;

public final class PointHolder {
   public final int kind;
   public int x;
   public int y;

   public PointHolder(int x, int y, int kind) {
      this.kind = kind;
      this.x = x;
      this.y = y;
   }

   public int getCursorType() {
      // Looks only at y: it maps 2, 5, 29, 42, 22 and 23 to fixed codes and every other value to
      // 0. For example, y = 22 gives 1073741824.
      int type = this.y;
      if (type != 2) {
         if (type != 5) {
            if (type != 29) {
               if (type != 42) {
                  if (type != 22) {
                     if (type != 23) {
                        return 0;
                     }
                     return 15;
                  }
                  return 1073741824;
               }
               return 16;
            }
            return 12;
         }
         return 11;
      }
      return 10;
   }

   public void readBounds(RecyclerView.ViewHolder holder) {
      View view = holder.itemView;
      this.x = view.getLeft();
      this.y = view.getTop();
      view.getRight();
      view.getBottom();
   }

   public Point toPoint() {
      return new Point(this.x, this.y);
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 1:
            StringBuilder builder = new StringBuilder();
            builder.append("<");
            builder.append(this.x);
            builder.append(' ');
            builder.append(this.y);
            builder.append('>');
            return builder.toString();

         default:
            return super.toString();
      }
   }

   /**
    * Leaves x and y at 0 until readBounds or a direct assignment sets them.
    */
   public PointHolder(int kind) {
      this.kind = kind;
   }
}

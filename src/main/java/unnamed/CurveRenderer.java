/*
 * Places four LayoutBox values by calling RecomposeHelper.p for each with the box's c and e,
 * around one x taken from the third argument plus dx. The from and bottom boxes share x, the left
 * box sits leftGap.m before it and the right box rightGap.m after it.
 */
package unnamed;

public final class CurveRenderer implements na2 {
  public final LayoutBox from;
  public final float dx;
  public final float radius;
  public final LayoutBox left;
  public final LayoutBox right;
  public final ty4 leftGap;
  public final ty4 rightGap;
  public final LayoutBox bottom;

  public CurveRenderer(
      LayoutBox from,
      float dx,
      float radius,
      LayoutBox left,
      LayoutBox right,
      ty4 leftGap,
      ty4 rightGap,
      LayoutBox bottom) {
    this.from = from;
    this.dx = dx;
    this.radius = radius;
    this.left = left;
    this.right = right;
    this.leftGap = leftGap;
    this.rightGap = rightGap;
    this.bottom = bottom;
  }

  @Override
  public final Object e(Object scope, Object arg1, Object arg2) {
    rq1 rq = (rq1) scope;
    Float boxedArg1 = (Float) arg1;
    float floatValue = boxedArg1;
    float floatValue1 = (Float) arg2;
    rq.getClass();
    LayoutBox fromBox = this.from;
    na2 fromFn = fromBox.e;
    // e.g. arg2 10 and dx 2 give x 12; with leftGap.m 3 and rightGap.m 4, the left box gets 9 and
    // the right box 16.
    float x = floatValue1 + dx;
    RecomposeHelper.p(x, fromBox.c, fromFn, rq, boxedArg1);
    // The from box gets the raw second argument, while the others build on y, which is that value
    // plus from.a; bottom gets y + radius.
    float y = floatValue + fromBox.a;
    LayoutBox leftBox = this.left;
    float leftA = leftBox.a;
    float radius = this.radius;
    float leftY = StringResourceLoader.a(radius, leftA, 2.0F, y);
    LayoutBox rightBox = this.right;
    float rightY = StringResourceLoader.a(radius, rightBox.a, 2.0F, y);
    na2 leftFn = leftBox.e;
    Float leftYBoxed = leftY;
    RecomposeHelper.p(x - leftGap.m, leftBox.c, leftFn, rq, leftYBoxed);
    na2 rightFn = rightBox.e;
    Float rightYBoxed = rightY;
    RecomposeHelper.p(rightGap.m + x, rightBox.c, rightFn, rq, rightYBoxed);
    LayoutBox bottomBox = this.bottom;
    na2 bottomFn = bottomBox.e;
    Float bottomYBoxed = y + radius;
    RecomposeHelper.p(x, bottomBox.c, bottomFn, rq, bottomYBoxed);
    return nj6.a;
  }
}

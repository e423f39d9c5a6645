/*
 * Shrinks incoming insets by the room a view already leaves around its content, for two kinds of
 * host chosen by mode. In mode 0 the view is an InsetsHost: window insets go to the host's
 * applyInsets, and layout insets are reduced by the distances between the host's inner layout node
 * and the root's edges. In any other mode the view is a ScrollContainer, and unless it has a fixed
 * size the gaps between its first child and its own edges are used. Gaps are clamped at zero, and
 * when all four are zero the input is returned as is.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class InsetsListener extends InsetsListenerBase {

    /**
     * 0 selects the InsetsHost path and every other value selects the ScrollContainer path. The
     * view must be of the matching type, or the cast fails.
     */
    public final int mode;

    public final ViewGroup view;

    public InsetsListener(ViewGroup viewGroup, int i) {
        super(1);
        this.mode = i;
        this.view = viewGroup;
    }

    @Override
    public final InsetsCompat onApplyWindowInsets(InsetsCompat insetsCompat, List list) {
        ViewGroup viewGroup = this.view;
        switch (this.mode) {
            case 0:
                return ((InsetsHost) viewGroup).applyInsets(insetsCompat);
            default:
                ScrollContainer cm = (ScrollContainer) viewGroup;
                if (!cm.fixedSize) {
                    // Only the first child is measured. For example, a container 1080 wide and
                    // 1920 high with a child at left 0, top 100, right 1080 and bottom 1800 gives
                    // gaps of 0, 100, 0 and 120.
                    View childAt = cm.getChildAt(0);
                    int max = Math.max(0, childAt.getLeft());
                    int max2 = Math.max(0, childAt.getTop());
                    int max3 = Math.max(0, cm.getWidth() - childAt.getRight());
                    int max4 = Math.max(0, cm.getHeight() - childAt.getBottom());
                    if (max != 0 || max2 != 0 || max3 != 0 || max4 != 0) {
                        return insetsCompat.impl.inset(max, max2, max3, max4);
                    }
                    return insetsCompat;
                }
                return insetsCompat;
        }
    }

    @Override
    public final LayoutInsets onApplyLayoutInsets(LayoutInsetsContext js, LayoutInsets m) {
        ViewGroup viewGroup = this.view;
        switch (this.mode) {
            case 0: {
                LayoutNode layoutNode = (LayoutNode) ((InsetsHost) viewGroup).root.nodes.inner;
                // A node that is not attached is skipped, and the insets pass through unchanged.
                if (layoutNode.tail.attached) {
                    // Distance of the node's top-left corner from the root's top-left corner.
                    long position = ComposableLambdaFactory.round(layoutNode.localToRoot(0L));
                    // The position packs x in the high 32 bits and y in the low 32 bits. A
                    // negative value means the node starts outside the root and counts as no gap.
                    int left = (int) (position >> 32);
                    if (left < 0) {
                        left = 0;
                    }
                    int top = (int) (position & 4294967295L);
                    if (top < 0) {
                        top = 0;
                    }
                    long rootSize = BitmapHelper.findRoot(layoutNode).getSize();
                    int rootHeight = (int) (rootSize & 4294967295L);
                    long size = layoutNode.size;
                    // Bottom-right corner of the node in root coordinates.
                    long end = ComposableLambdaFactory.round(layoutNode.localToRoot((long) Float.floatToRawIntBits((int) (size >> 32)) << 32
                            | Float.floatToRawIntBits((int) (size & 4294967295L)) & 4294967295L));
                    // The root size packs width high and height low. A root 1080 wide with the
                    // node ending at x 1000 gives a right gap of 80.
                    int right = (int) (rootSize >> 32) - (int) (end >> 32);
                    if (right < 0) {
                        right = 0;
                    }
                    int bottom = 0;
                    int bottomDistance = rootHeight - (int) (end & 4294967295L);
                    if (bottomDistance >= 0) {
                        bottom = bottomDistance;
                    }
                    // The lower and the upper values both lose the same four gaps.
                    if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                        m = new LayoutInsets(16, InsetsMath.shrink((InsetsValues) m.lower, left, top, right, bottom), InsetsMath.shrink((InsetsValues) m.upper, left, top, right, bottom));
                    }
                }
                return m;
            }
            default:
                ScrollContainer cm = (ScrollContainer) viewGroup;
                if (!cm.fixedSize) {
                    View childAt = cm.getChildAt(0);
                    int max = Math.max(0, childAt.getLeft());
                    int max2 = Math.max(0, childAt.getTop());
                    int max3 = Math.max(0, cm.getWidth() - childAt.getRight());
                    int max4 = Math.max(0, cm.getHeight() - childAt.getBottom());
                    if (max != 0 || max2 != 0 || max3 != 0 || max4 != 0) {
                        InsetsValues nq = InsetsValues.of(max, max2, max3, max4);
                        int left = nq.left;
                        int top = nq.top;
                        int right = nq.right;
                        int bottom = nq.bottom;
                        return new LayoutInsets(16, InsetsCompat.inset((InsetsValues) m.lower, left, top, right, bottom),
                                InsetsCompat.inset((InsetsValues) m.upper, left, top, right, bottom));
                    }
                    return m;
                }
                return m;
        }
    }
}

/*
 * Routes listener callbacks to six handlers: D, l0 and u each forward the po1 event to one z36,
 * while u0 ignores its event. P0 wraps the DragEvent's clip data and description for dropReceiver,
 * and w0 maps the pointer to a position in dragMoveHandler.n.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;

public final class DragListener implements xo1 {
    public final z36 preDropHandler;
    public final a46 dropReceiver;
    public final z36 onDragEntered;
    public final z36 dragMoveHandler;
    public final z36 onDragExited;
    public final z36 onDragEnded;

    public DragListener(z36 preDropHandler, a46 dropReceiver, z36 onDragEntered, z36 dragMoveHandler, z36 onDragExited, z36 onDragEnded) {
        this.preDropHandler = preDropHandler;
        this.dropReceiver = dropReceiver;
        this.onDragEntered = onDragEntered;
        this.dragMoveHandler = dragMoveHandler;
        this.onDragExited = onDragExited;
        this.onDragEnded = onDragEnded;
    }

    @Override
    public final void D(po1 po) {
        onDragEnded.b(po);
    }

    @Override
    public final boolean P0(po1 po) {
        // preDropHandler runs before the clip is read, and P0 returns true whatever either handler
        // does.
        preDropHandler.b(po);
        DragEvent event = po.a;
        ClipData clipData = event.getClipData();
        fr0 clip = new fr0(clipData);
        ClipDescription clipDescription = event.getClipDescription();
        gr0 description = new gr0(clipDescription);
        dropReceiver.n(clip, description);
        return Boolean.TRUE;
    }

    @Override
    public final void l0(po1 po) {
        onDragExited.b(po);
    }

    @Override
    public final void u(po1 po) {
        this.onDragEntered.b(po);
    }

    @Override
    public final void u0(po1 po) {
    }

    @Override
    public final void w0(po1 po) {
        DragEvent event = po.a;
        float x = event.getX();
        float y = event.getY();
        // x's raw bits fill the high 32 bits and y's the low 32; masking y stops a negative int's
        // sign extension from overwriting x.
        long packed = (long) java.lang.Float.floatToRawIntBits(x) << 32 | java.lang.Float.floatToRawIntBits(y) & 0xFFFFFFFFL;
        d46 view = dragMoveHandler.n;
        m73 range = view.D.b();
        // The point is mapped through x only when b() returns a non-null range whose p() is true.
        if (range != null && range.p()) {
            packed = range.x(packed);
        }
        int index = view.D.d(packed, true);
        // A negative index leaves C untouched, but E.A still receives the point below.
        if (index >= 0) {
            view.C.j(xm3.l(index, index));
        }
        view.E.A(tf2.Cursor, packed);
    }
}

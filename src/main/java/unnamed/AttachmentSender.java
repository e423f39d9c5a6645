/*
 * Captures every argument of one LayoutPolicy.attachmentItem call and replays that call when
 * invoked with a Composer, so the call can be passed around as a two-argument function. The second
 * argument must be an Integer; it is unboxed and then ignored, and every call returns Unit.
 */
package unnamed;

import com.m57.hermescontrol.data.model.Attachment;

public final class AttachmentSender implements SuspendFunction2 {

    public final Attachment attachment;

    public final long size;

    public final Function1Callback firstCallback;

    public final Function1Callback secondCallback;

    public final String firstText;

    public final String secondText;

    public final boolean flag;

    public final Function1Callback thirdCallback;

    /**
     * Bit flags handed to attachmentItem only after adjustment; every other field is forwarded
     * unchanged.
     */
    public final int changed;

    public AttachmentSender(Attachment attachment, long size, Function1Callback firstCallback, Function1Callback secondCallback, String firstText, String secondText, boolean flag, Function1Callback thirdCallback, int changed) {
        this.attachment = attachment;
        this.size = size;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
        this.firstText = firstText;
        this.secondText = secondText;
        this.flag = flag;
        this.thirdCallback = thirdCallback;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Forces bit 0 on before the flags are adjusted, so a stored value of 4 goes in as 5.
        int flags = ComposeUtils.updateChangedFlags(this.changed | 1);
        LayoutPolicy.attachmentItem(this.attachment, this.size, this.firstCallback, this.secondCallback, this.firstText, this.secondText, this.flag, this.thirdCallback, composer, flags);
        return Unit.INSTANCE;
    }
}

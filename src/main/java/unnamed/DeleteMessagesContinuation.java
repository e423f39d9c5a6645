/*
 * Continuation for ChatViewModel.deleteMessages. On resumption it stores the incoming value in
 * result and sets the top bit of label while keeping its other bits. It then calls deleteMessages
 * again, with itself as the continuation and null for the other two arguments.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class DeleteMessagesContinuation extends ContinuationBase {

    public List items;

    public String name;

    public ArrayList remaining;

    public Object result;

    public int label;

    public final ChatViewModel viewModel;

    public DeleteMessagesContinuation(ChatViewModel chatViewModel, ContinuationBase continuation) {
        super(continuation);
        this.viewModel = chatViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.deleteMessages(null, null, this);
    }
}

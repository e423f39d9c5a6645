/*
 * Runs one of two one-shot edits of a chat text field as a suspend block. Kind 0 replaces the
 * field's text with the state's replacementText, and kind 1 puts the state's appendedText in front
 * of the existing text. Both read the current ChatUiState from the state holder and do nothing
 * when the relevant text is null. Otherwise they edit the field and then update the view model's
 * uiState through a compareAndSet retry loop. create copies the three captured fields onto a new
 * continuation, and invoke uses that copy to run invokeSuspend at once.
 */
package unnamed;

public final class TextEditAction extends SuspendBlock implements Lambda2 {
    /**
     * 0 means replace and 1 means prepend. It is set by whichever constructor was used.
     */
    public final int kind;
    public final StateHolder2 state;
    public final ComposeModifierSet editor;
    public final ChatViewModel viewModel;

    public TextEditAction(StateHolder2 state, ComposeModifierSet editor, ChatViewModel viewModel, ContinuationHandle continuation) {
        super(2, continuation);
        this.kind = 1;
        this.state = state;
        this.editor = editor;
        this.viewModel = viewModel;
    }

    public TextEditAction(ComposeModifierSet editor, ChatViewModel viewModel, StateHolder2 state, ContinuationHandle continuation) {
        super(2, continuation);
        this.kind = 0;
        this.editor = editor;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override
    public final ContinuationHandle create(ContinuationHandle continuation, Object obj) {
        int kind = this.kind;
        ChatViewModel chatViewModel = this.viewModel;
        ComposeModifierSet composeModifierSet = this.editor;
        StateHolder2 stateHolder = this.state;
        switch (kind) {
            case 0:
                return new TextEditAction(composeModifierSet, chatViewModel, stateHolder, continuation);
            default:
                return new TextEditAction(stateHolder, composeModifierSet, chatViewModel, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        ScopeHandle scope = (ScopeHandle) obj;
        ContinuationHandle continuation = (ContinuationHandle) obj2;
        // Both kinds run a fresh copy built by create rather than this instance, passing the unit
        // value as the resume input.
        switch (kind) {
            case 0:
                ((TextEditAction) create(continuation, scope)).invokeSuspend(unit);
                return unit;
            default:
                ((TextEditAction) create(continuation, scope)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        ChatViewModel chatViewModel = this.viewModel;
        ComposeModifierSet composeModifierSet = this.editor;
        ObservableState stateHolder = this.state;
        switch (kind) {
            case 0: {
                // throwOnFailure rethrows before any edit if the resume input is a failure result.
                CoroutineUtilsKt.throwOnFailure(obj);
                String str = ((ChatUiState) stateHolder.getValue()).replacementText;
                if (str != null) {
                    TextEditHelper.setTextAndMoveCursor(composeModifierSet, str);
                    StateStore uiState = chatViewModel.uiState;
                    Object value;
                    // The loop recomputes the copy from the latest value and retries until
                    // compareAndSet succeeds, so changes made by other writers between the read
                    // and the write are not overwritten.
                    while (!uiState.compareAndSet(value = uiState.getValue(),
                            ChatUiState.copy((ChatUiState) value, null, null, null, null, null, false, false, false, null, null, false,
                                    false, false, false, null, null, null, null, null, null, null, null, null, null, null,
                                    null, null, null, false, false, 0, false, false, false, false, false, null, null, false,
                                    false, null, null, false, null, null, null, null, null, null, false, false, null, null,
                                    null, null, null, false, null, null, null, null, null, null, 0L, null, null, null, null,
                                    null, false, null, false, null, -1, -1, 4095))) {}
                }
                return unit;
            }
            default: {
                CoroutineUtilsKt.throwOnFailure(obj);
                String str2 = ((ChatUiState) stateHolder.getValue()).appendedText;
                if (str2 != null) {
                    composeModifierSet.getClass();
                    // The field's current text and selection are read before the new content is
                    // built.
                    String current = composeModifierSet.currentValue().text.toString();
                    long selection = composeModifierSet.currentValue().selection;
                    new TextSnapshot(current);
                    XmTextHelper.coerceRange(current.length(), selection);
                    // Existing text is kept and the new text goes before it, on its own line.
                    if (current.length() != 0) {
                        // For example, current "hello" with appended "hi" gives "hi\nhello". An
                        // empty appended text keeps the current text as it is, and an empty
                        // current text leaves the appended text alone.
                        if (str2.length() != 0) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(str2);
                            sb.append("\n");
                            sb.append(current);
                            str2 = sb.toString();
                        } else {
                            str2 = current;
                        }
                    }
                    int length = str2.length();
                    // The selection collapses to the end of the new text, which is 8 in the
                    // example above, and is clamped to the text length.
                    long l = XmTextHelper.packRange(length, length);
                    new TextSnapshot(str2);
                    long cursor = XmTextHelper.coerceRange(str2.length(), l);
                    EditBuffer buffer = composeModifierSet.startEdit();
                    try {
                        // The whole content is replaced in a single edit; then the cursor is set
                        // and the buffer committed.
                        buffer.replace(str2, 0, buffer.content.length());
                        buffer.setSelection(cursor);
                        composeModifierSet.commit(buffer);
                    } finally {
                        // finishEdit sits in finally so the edit session closes even if replace,
                        // setSelection or commit throws.
                        composeModifierSet.finishEdit();
                    }
                    StateStore uiState = chatViewModel.uiState;
                    Object value;
                    // This is the same retry loop as in the replace branch, with its own copy
                    // arguments.
                    while (!uiState.compareAndSet(value = uiState.getValue(),
                            ChatUiState.copy((ChatUiState) value, null, null, null, null, null, false, false, false, null, null, false,
                                    false, false, false, null, null, null, null, null, null, null, null, null, null, null,
                                    null, null, null, false, false, 0, false, false, false, false, false, null, null, false,
                                    false, null, null, false, null, null, null, null, null, null, false, false, null, null,
                                    null, null, null, false, null, null, null, null, null, null, 0L, null, null, null, null,
                                    null, false, null, false, null, -1, -1, 8189))) {}
                }
                return unit;
            }
        }
    }
}

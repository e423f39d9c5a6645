/*
 * Packs five callbacks into one class: each constructor fixes caseIndex and fills the shared
 * slots, and invoke switches on caseIndex to read those slots back under their real types. Case 0
 * starts saving an attachment when no save is running. Case 3 handles the picker result that
 * follows and launches the save. Cases 1, 2 and 4 fill a lazy list for a variables browser, an MCP
 * server list and a provider/model list. Every case returns Unit, and invoke passes any throwable
 * on unchanged through rethrow.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.m57.hermescontrol.data.model.Attachment;
import com.m57.hermescontrol.data.model.ModelProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * The argument given to invoke must match the case: an Attachment, a LazyListBuilder or a
 * PickerResult. Any other type fails its cast with ClassCastException.
 */
public final class ContentLambda implements Function1Callback {
    /**
     * Selects the branch in invoke and is set only by the constructors: 0 is the attachment click,
     * 1 the browser list, 2 the MCP list and 3 the picker result. The value 4 is reached through
     * default.
     */
    public final int caseIndex;
    /**
     * The slots below hold different types in each case. The constructor parameter names say which
     * slot a value lands in, which is not always the order of the arguments.
     */
    public final Object state;
    public final ComposeProvider holder;
    public final Object second;
    public final Object third;
    public final Object fifth;
    public final Object fourth;
    public final Object sixth;

    /**
     * Case 0 takes the view model, the attachment opener, the active saving path holder, the UI
     * state holder, the name and MIME type holders, and the target passed on with the attachment.
     */
    public ContentLambda(SessionMessagesViewModel state, Function1Callback second, ComposeProvider holder, ComposeProvider third, ComposeProvider fourth, ComposeProvider fifth, AttachmentTarget sixth) {
        this.caseIndex = 0;
        this.state = state;
        this.second = second;
        this.holder = holder;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * Case 3 takes the scope the save runs in, the context, four strings forwarded to
     * SaveAttachmentTask, and the saving path holder that is cleared when no save starts.
     */
    public ContentLambda(CoroutineScope state, Context second, String third, String fourth, String fifth, String sixth, ComposeProvider holder) {
        this.caseIndex = 3;
        this.state = state;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.holder = holder;
    }

    /**
     * Case 2 takes the filtered server list, dialogs and actions, the McpServersUiState holder,
     * the search holder, the context and the view mode holder.
     */
    public ContentLambda(List state, McpDialogs second, McpActions fifth, ComposeProvider holder, ComposeProvider third, Context sixth, ComposeProvider fourth) {
        this.caseIndex = 2;
        this.state = state;
        this.second = second;
        this.fifth = fifth;
        this.holder = holder;
        this.third = third;
        this.sixth = sixth;
        this.fourth = fourth;
    }

    /**
     * Case 1 takes the visible categories, the BrowserUiState holder, actions, the search holder,
     * the selected category, the holder compared with "ALL", and the full category list.
     */
    public ContentLambda(List state, ComposeProvider holder, BrowserActions second, ComposeProvider third, String fifth, ComposeProvider fourth, List sixth) {
        this.caseIndex = 1;
        this.state = state;
        this.holder = holder;
        this.second = second;
        this.third = third;
        this.fifth = fifth;
        this.fourth = fourth;
        this.sixth = sixth;
    }

    /**
     * Case 4 takes pinned models, provider/model pairs, the expanded map, the toggle and launch
     * callbacks, the holder of the expanded provider slug, and the selected ids.
     */
    public ContentLambda(List state, List second, Map third, SuspendFunction2 fourth, SuspendFunction2 fifth, ComposeProvider holder, Set sixth) {
        this.caseIndex = 4;
        this.state = state;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.holder = holder;
        this.sixth = sixth;
    }

    @Override
    public final Object invoke(Object p) {
        try {
            switch (this.caseIndex) {
                case 0: {
                    SessionMessagesViewModel viewModel = (SessionMessagesViewModel) this.state;
                    Function1Callback openAttachment = (Function1Callback) this.second;
                    ComposeProvider activeSavingPath = this.holder;
                    ComposeProvider picker = (ComposeProvider) this.third;
                    ComposeProvider state = (ComposeProvider) this.fourth;
                    ComposeProvider sharedAttachment = (ComposeProvider) this.fifth;
                    AttachmentTarget attachmentTarget = (AttachmentTarget) this.sixth;
                    Attachment attachment = (Attachment) p;
                    // getClass() acts as a null check here: a null attachment throws
                    // NullPointerException.
                    attachment.getClass();
                    String value = (String) activeSavingPath.getValue();
                    String savingPath = ((MessagesUiState) picker.getValue()).savingPath;
                    // The click is ignored while a save is in flight: a path in activeSavingPath
                    // or a savingPath in the UI state blocks it. A second tap therefore reaches
                    // openAttachment only after the path is cleared.
                    if (value == null && savingPath == null) {
                        viewModel.attachmentUploader.getClass();
                        // Storing the target path is what makes the check above reject further
                        // clicks. The holder stays set until it is cleared, as case 3 does when no
                        // file is chosen or the save fails to start.
                        String sync = SyncController.targetPathFor(attachment);
                        activeSavingPath.setValue(sync);
                        state.setValue(attachment.getName());
                        sharedAttachment.setValue(attachment.getMimeType());
                        // The name and MIME type are already in their holders when the opener runs
                        // with this BoundAction.
                        openAttachment.invoke(new BoundAction(27, attachmentTarget, attachment));
                    }
                    Unit unit = Unit.INSTANCE;
                    return unit;
                }
                case 1: {
                    List categories = (List) this.state;
                    ComposeProvider browserState = this.holder;
                    BrowserActions onAction = (BrowserActions) this.second;
                    ComposeProvider search = (ComposeProvider) this.third;
                    String selectedCategory = (String) this.fifth;
                    ComposeProvider sessionSearch = (ComposeProvider) this.fourth;
                    List allCategories = (List) this.sixth;
                    LazyListBuilder lazyColumn = (LazyListBuilder) p;
                    lazyColumn.getClass();
                    BrowserUiState stats = (BrowserUiState) browserState.getValue();
                    // When shown, the restart banner is the first item, ahead of search and the
                    // filter bar.
                    if (stats.restartRequired) {
                        ScreenContentLambda banner = new ScreenContentLambda(0, onAction, browserState);
                        LazyListBuilder.itemDefault(lazyColumn, "restart-banner", new ComposableLambda(banner, true, 356531500), 2);
                    }
                    SearchItemContent searchContent = new SearchItemContent(search, 13);
                    LazyListBuilder.itemDefault(lazyColumn, "search", new ComposableLambda(searchContent, true, 103577127), 2);
                    ToolbarItemContent filterBar = new ToolbarItemContent(selectedCategory, browserState, sessionSearch, 12);
                    LazyListBuilder.itemDefault(lazyColumn, "filter-bar", new ComposableLambda(filterBar, true, -542509360), 2);
                    // An empty filtered list still gets the search and filter items, so the query
                    // can be changed; the loop below then adds nothing.
                    if (categories.isEmpty()) {
                        NoResultsContent noResults = new NoResultsContent(search, sessionSearch, 3);
                        LazyListBuilder.itemDefault(lazyColumn, "no-results", new ComposableLambda(noResults, true, 2028474517), 2);
                    }
                    for (CategorySection section : (List<CategorySection>) categories) {
                        // Section headers appear only under the "ALL" filter and when more than
                        // one category exists. For example, a section named net gets the key
                        // "category-section-net".
                        if (EqualityKt.areEqual((String) sessionSearch.getValue(), "ALL") && allCategories.size() > 1) {
                            String header = StringResourceLoader.concat("category-section-", section.name);
                            SectionItemContent sectionHeader = new SectionItemContent(section, 25);
                            LazyListBuilder.itemDefault(lazyColumn, header, new ComposableLambda(sectionHeader, true, 1504403836), 2);
                        }
                        // Each section's vars become their own run of rows. IndexedMapper and
                        // ContentTypeMapper give each row its key and content type by index into
                        // this list.
                        List vars = MapBuilder.toList(section.vars);
                        VarKeySelector keySelector = new VarKeySelector(12);
                        int size = vars.size();
                        IndexedMapper keys = new IndexedMapper(14, keySelector, vars);
                        ContentTypeMapper contentTypes = new ContentTypeMapper(9, vars);
                        VarRowContent row = new VarRowContent(vars, onAction, browserState, 5);
                        lazyColumn.items(size, keys, contentTypes, new ComposableLambda(row, true, 802480018));
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    List mcpServers = (List) this.state;
                    McpDialogs dialogs = (McpDialogs) this.second;
                    McpActions actions = (McpActions) this.fifth;
                    ComposeProvider browserState = this.holder;
                    ComposeProvider mcpUiState = (ComposeProvider) this.third;
                    Context context = (Context) this.sixth;
                    ComposeProvider viewMode = (ComposeProvider) this.fourth;
                    LazyListBuilder lazyColumn = (LazyListBuilder) p;
                    lazyColumn.getClass();
                    // The add form is the first item in every state, even with no servers.
                    ToolbarItemContent addForm = new ToolbarItemContent(dialogs, actions, browserState, 13);
                    LazyListBuilder.itemDefault(lazyColumn, "add-form", new ComposableLambda(addForm, true, 88181503), 2);
                    // Search is offered only when the unfiltered servers in browserState are
                    // non-empty, not the filtered mcpServers list.
                    if (!((Collection) ((McpServersUiState) browserState.getValue()).servers).isEmpty()) {
                        SearchItemContent searchContent = new SearchItemContent(mcpUiState, 14);
                        LazyListBuilder.itemDefault(lazyColumn, "search", new ComposableLambda(searchContent, true, 794590682), 2);
                    }
                    // The two empty cases differ: "empty" means no servers at all, while
                    // "no-match" means servers exist but the filter leaves none. With servers [a,
                    // b] and a query matching neither, only "no-match" is added.
                    if (((McpServersUiState) browserState.getValue()).servers.isEmpty()) {
                        SectionItemContent empty = new SectionItemContent(dialogs, 26);
                        LazyListBuilder.itemDefault(lazyColumn, "empty", new ComposableLambda(empty, true, 2075781585), 2);
                    } else if (mcpServers.isEmpty()) {
                        NoMatchContent noMatch = new NoMatchContent(actions, mcpUiState, 1);
                        LazyListBuilder.itemDefault(lazyColumn, "no-match", new ComposableLambda(noMatch, true, 69193146), 2);
                    }
                    // Rows come from the filtered list; when that list is empty, size2 is 0 and no
                    // rows are added.
                    EntryKeySelector keySelector = new EntryKeySelector(3);
                    int size2 = mcpServers.size();
                    IndexedMapper keys = new IndexedMapper(16, keySelector, mcpServers);
                    ContentTypeMapper contentTypes = new ContentTypeMapper(11, mcpServers);
                    McpServerRow serverRow = new McpServerRow(mcpServers, dialogs, actions, context, browserState, viewMode);
                    lazyColumn.items(size2, keys, contentTypes, new ComposableLambda(serverRow, true, 802480018));
                    return Unit.INSTANCE;
                }
                case 3: {
                    CoroutineScope activeSavingPath = (CoroutineScope) this.state;
                    Context context = (Context) this.second;
                    String filter = (String) this.third;
                    String string = (String) this.fourth;
                    String string2 = (String) this.fifth;
                    String string3 = (String) this.sixth;
                    ComposeProvider $activeSavingPath$delegate = this.holder;
                    PickerResult result = (PickerResult) p;
                    result.getClass();
                    try {
                        // Run a pending snapshot callback, if one is ready, before handling the result.
                        PendingCallback callback = null;
                        // Under the lock, a pending callback is taken only when ready is set;
                        // pending is then cleared and applying reset. If the callback is pending
                        // but not ready, applying stays true and nothing runs.
                        synchronized (SnapshotSync.lock) {
                            if (SnapshotSync.pending) {
                                SnapshotSync.applying = true;
                                if (SnapshotSync.ready) {
                                    SnapshotSync.pending = false;
                                    SnapshotSync.applying = false;
                                    callback = SnapshotSync.pendingCallback;
                                    SnapshotSync.pendingCallback = null;
                                }
                            }
                        }
                        // The callback runs after the synchronized block has ended, so the lock is
                        // not held while it executes.
                        if (callback != null) {
                            callback.run();
                        }
                        int resultCode = result.resultCode;
                        Intent data = result.data;
                        Uri data2 = data != null ? data.getData() : null;
                        // Only a result code of -1 (Activity.RESULT_OK) keeps the returned Uri; a
                        // cancelled picker, or a result with no data, yields null.
                        if (resultCode != -1) {
                            data2 = null;
                        }
                        // With a Uri, the save runs as a coroutine in the given scope and receives
                        // the path holder. Without one, the holder is cleared at once so case 0
                        // accepts clicks again.
                        if (data2 != null) {
                            CoroutineBuilders.launch(activeSavingPath, null, new SaveAttachmentTask(context, filter, data2, string, string2, string3, $activeSavingPath$delegate, null), 3);
                        } else {
                            SnapshotParser.clearState($activeSavingPath$delegate);
                        }
                    } catch (Throwable error) {
                        SnapshotParser.clearState($activeSavingPath$delegate);
                        if (error instanceof CancellationException) {
                            throw error;
                        }
                    }
                    Unit unit3 = Unit.INSTANCE;
                    return unit3;
                }
                default: {
                    List pinned = (List) this.state;
                    List entries = (List) this.second;
                    Map expanded = (Map) this.third;
                    SuspendFunction2 onToggle = (SuspendFunction2) this.fourth;
                    SuspendFunction2 onLaunch = (SuspendFunction2) this.fifth;
                    ComposeProvider browserState = this.holder;
                    Set selectedIds = (Set) this.sixth;
                    LazyListBuilder lazyColumn = (LazyListBuilder) p;
                    lazyColumn.getClass();
                    // The pinned header and pinned rows appear only when at least one model is
                    // pinned, and they come before every provider section.
                    if (!((Collection) pinned).isEmpty()) {
                        LazyListBuilder.itemDefault(lazyColumn, "pinned-header", AlignmentCompanion.PINNED_HEADER, 2);
                        EntryKeySelector keySelector = new EntryKeySelector(13);
                        int size = pinned.size();
                        IndexedMapper keys = new IndexedMapper(21, keySelector, pinned);
                        ContentTypeMapper contentTypes = new ContentTypeMapper(14, pinned);
                        PinnedRowContent pinnedRow = new PinnedRowContent(pinned, expanded, onToggle, onLaunch, 3);
                        lazyColumn.items(size, keys, contentTypes, new ComposableLambda(pinnedRow, true, 802480018));
                    }
                    for (ColorPair pair : (List<ColorPair>) entries) {
                        ModelProvider provider = (ModelProvider) pair.first;
                        List models = (List) pair.second;
                        // A provider is expanded when the holder's string equals its slug; only
                        // providers with that slug show their models.
                        boolean expandedHere = EqualityKt.areEqual((String) browserState.getValue(), provider.getSlug());
                        // The header key is "header:" plus the slug; for example, slug abc gives
                        // "header:abc".
                        String header = StringResourceLoader.concat("header:", provider.getSlug());
                        ProviderHeaderContent headerContent = new ProviderHeaderContent(expandedHere, provider, browserState, models, 7);
                        LazyListBuilder.itemDefault(lazyColumn, header, new ComposableLambda(headerContent, true, -563628152), 2);
                        // A collapsed provider contributes only its header. When expanded, its
                        // model rows follow its header directly.
                        if (expandedHere) {
                            ModelKeySelector modelKeySelector = new ModelKeySelector(provider, 24);
                            int size2 = models.size();
                            IndexedMapper modelKeys = new IndexedMapper(22, modelKeySelector, models);
                            ContentTypeMapper modelTypes = new ContentTypeMapper(15, models);
                            ModelRowContent modelRow = new ModelRowContent(models, selectedIds, provider, onToggle, onLaunch, 4);
                            lazyColumn.items(size2, modelKeys, modelTypes, new ComposableLambda(modelRow, true, 802480018));
                        }
                    }
                    Unit unit5 = Unit.INSTANCE;
                    return unit5;
                }
            }
        } catch (Throwable th4) {
            throw rethrow(th4);
        }
    }

    /**
     * The cast to T is unchecked and erased, so a checked exception can escape a method that
     * declares none. The RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

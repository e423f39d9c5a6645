/*
 * Bundles state holders for one of three no-argument actions chosen by stage, each of which
 * returns nj6.a from invoke. Stage 0 stores a SizeResult's width and height in two holders, sets a
 * third to false and calls ChatComposables.buildCron with the draft held in branchState. Stage 1
 * stores a CronDraft, sets a flag to false and calls buildCron with that draft. Stage 2 reads the
 * form holders, normalises them into a CreateTaskBody and passes it, with the selected kind, to an
 * ma2 callback. Each constructor maps its parameters onto the shared fields differently, so a
 * field's meaning depends on stage.
 */
package unnamed;

import com.m57.hermescontrol.data.model.CreateTaskBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TaskCreateContinuation implements Callback {
    public final int stage;
    public final Object input;
    public final ComposeProvider titleState;
    public final ComposeProvider tagsState;
    public final ComposeProvider workspaceState;
    public final ComposeProvider branchState;
    public final Object extra;
    public final Object arg;
    public final ComposeProvider projectState;
    public final ComposeProvider descriptionState;
    public final ComposeProvider parentState;
    public final ComposeProvider enabledState;
    public final ComposeProvider listState;

    /**
     * Stage 0: input holds the SizeResult, extra the ComposeValue and arg the folder String; the
     * other holders keep the slots their names suggest.
     */
    public TaskCreateContinuation(SizeResult size, ComposeProvider titleState, ComposeProvider tagsState, ComposeProvider workspaceState, ComposeProvider branchState, ComposeValue onPickFolder, String folderInput, ComposeProvider projectState, ComposeProvider descriptionState, ComposeProvider parentState, ComposeProvider enabledState, ComposeProvider listState) {
        this.stage = 0;
        this.input = size;
        this.titleState = titleState;
        this.tagsState = tagsState;
        this.workspaceState = workspaceState;
        this.branchState = branchState;
        this.extra = onPickFolder;
        this.arg = folderInput;
        this.projectState = projectState;
        this.descriptionState = descriptionState;
        this.parentState = parentState;
        this.enabledState = enabledState;
        this.listState = listState;
    }

    /**
     * Stage 1 reuses slots: cronState lands in workspaceState and showErrorsState in branchState,
     * and the later holders shift into projectState through listState.
     */
    public TaskCreateContinuation(CronDraft currentCron, ComposeProvider titleState, ComposeProvider tagsState, ComposeValue onUpdate, String create, ComposeProvider cronState, ComposeProvider showErrorsState, ComposeProvider showLightProfileState, ComposeProvider fastModeEnabledState, ComposeProvider pendingReceiptsState, ComposeProvider pendingMessagesState, ComposeProvider lastModelState) {
        this.stage = 1;
        this.input = currentCron;
        this.titleState = titleState;
        this.tagsState = tagsState;
        this.extra = onUpdate;
        this.arg = create;
        this.workspaceState = cronState;
        this.branchState = showErrorsState;
        this.projectState = showLightProfileState;
        this.descriptionState = fastModeEnabledState;
        this.parentState = pendingReceiptsState;
        this.enabledState = pendingMessagesState;
        this.listState = lastModelState;
    }

    /**
     * Stage 2: input holds the ma2 callback and extra the TaskParams, while arg holds
     * selectedKindState, which invoke reads as the kind string.
     */
    public TaskCreateContinuation(ma2 onCreate, ComposeProvider titleState, ComposeProvider tagsState, ComposeProvider workspaceState, ComposeProvider branchState, ComposeProvider projectState, ComposeProvider descriptionState, ComposeProvider parentState, TaskParams params, ComposeProvider kinds, ComposeProvider estimateState, ComposeProvider selectedKindState) {
        this.stage = 2;
        this.input = onCreate;
        this.titleState = titleState;
        this.tagsState = tagsState;
        this.workspaceState = workspaceState;
        this.branchState = branchState;
        this.projectState = projectState;
        this.descriptionState = descriptionState;
        this.parentState = parentState;
        this.extra = params;
        this.enabledState = kinds;
        this.listState = estimateState;
        this.arg = selectedKindState;
    }

    @Override
    public final Object invoke() {
        nj6 unit = nj6.a;
        switch (this.stage) {
            case 0:
                SizeResult sizeResult = (SizeResult) this.input;
                // Width and height are written to the holders first and are also passed to
                // buildCron directly.
                this.titleState.setValue(sizeResult.getWidth());
                this.tagsState.setValue(sizeResult.getHeight());
                this.workspaceState.setValue(Boolean.FALSE);
                ChatComposables.buildCron((ComposeValue) this.extra, (String) this.arg, this.titleState, this.tagsState, this.projectState, this.descriptionState, this.parentState, this.enabledState, this.listState, (CronDraft) this.branchState.getValue(), sizeResult.getWidth(), sizeResult.getHeight(), 0, null, null, 0, 0, 126976);
                return unit;
            case 1:
                CronDraft cronDraft = (CronDraft) this.input;
                this.titleState.setValue(cronDraft);
                this.tagsState.setValue(Boolean.FALSE);
                // Unlike stage 0, this call passes 0 for both size arguments, passes the draft
                // itself rather than the branchState value, and uses a different final argument.
                ChatComposables.buildCron((ComposeValue) this.extra, (String) this.arg, this.workspaceState, this.branchState, this.projectState, this.descriptionState, this.parentState, this.enabledState, this.listState, cronDraft, 0, 0, 0, null, null, 0, 0, 130048);
                return unit;
            default:
                ma2 function2 = (ma2) this.input;
                TaskParams taskParams = (TaskParams) this.extra;
                ComposeProvider composeProvider = (ComposeProvider) this.arg;
                // Nothing is sent when dv5.A0 holds for the title value; invoke still returns
                // nj6.a.
                if (!dv5.A0((String) this.titleState.getValue())) {
                    // Tags come from splitting the tags value with a comma separator. Each piece
                    // goes through dv5.a1, empty results are dropped, and if none remain the tags
                    // are sent as null rather than as an empty list.
                    Iterable split = (Iterable) dv5.O0((String) this.tagsState.getValue(), new String[]{","}, 6);
                    ArrayList arrayList = new ArrayList(ts0.m0(split, 10));
                    Iterator it = split.iterator();
                    while (it.hasNext()) {
                        arrayList.add(dv5.a1((String) it.next()).toString());
                    }
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        Object next = it2.next();
                        if (((String) next).length() > 0) {
                            arrayList2.add(next);
                        }
                    }
                    if (arrayList2.isEmpty()) {
                        arrayList2 = null;
                    }
                    String str = null;
                    // the scratch workspace is sent as no workspace
                    String str2 = NullableStrings.equal((String) this.workspaceState.getValue(), "scratch") ? null : (String) this.workspaceState.getValue();
                    // A branch is sent only together with a workspace; when the workspace is null
                    // or scratch, the branch stays null whatever the branch holder contains.
                    if (str2 != null && !dv5.A0((String) this.branchState.getValue())) {
                        str = dv5.a1((String) this.branchState.getValue()).toString();
                    }
                    ComposeProvider composeProvider2 = this.projectState;
                    // projectId goes through dv5.a1 and becomes null when dv5.A0 holds for the
                    // result.
                    String obj = dv5.a1(((ProjectRef) composeProvider2.getValue()).projectId).toString();
                    if (dv5.A0(obj)) {
                        obj = null;
                    }
                    // sessionId is sent only when a project id survived the previous step;
                    // otherwise it is null even if it is set.
                    String str3 = (obj == null || dv5.A0(((ProjectRef) composeProvider2.getValue()).sessionId)) ? null : dv5.a1(((ProjectRef) composeProvider2.getValue()).sessionId).toString();
                    String obj2 = dv5.a1(((ProjectRef) composeProvider2.getValue()).folder).toString();
                    String str4 = dv5.A0(obj2) ? null : obj2;
                    String title = dv5.a1((String) this.titleState.getValue()).toString();
                    String obj3 = dv5.a1((String) this.descriptionState.getValue()).toString();
                    String description = dv5.A0(obj3) ? null : obj3;
                    ComposeProvider composeProvider3 = this.parentState;
                    // A parent value of __parked__ is sent as no parent.
                    String str5 = NullableStrings.equal((String) composeProvider3.getValue(), "__parked__") ? null : (String) composeProvider3.getValue();
                    int priority = taskParams.getPriority();
                    ComposeProvider composeProvider4 = this.enabledState;
                    boolean booleanValue = ((Boolean) composeProvider4.getValue()).booleanValue();
                    ComposeProvider composeProvider5 = this.listState;
                    String str6 = (String) composeProvider5.getValue();
                    // A non-null listState value becomes a one-element list; null falls back to
                    // fu1.m.
                    List list = str6 != null ? IndexOverflow.listOfSingle(str6) : fu1.m;
                    // triage is true only when the kind value matches triage under
                    // Numbers.equalsValue.
                    boolean triage = Numbers.equalsValue((String) composeProvider.getValue(), "triage");
                    // The kind string read from arg is also passed as the callback's second
                    // argument; the body positions given null are not filled from any holder.
                    function2.n(new CreateTaskBody(title, description, str5, null, priority, str2, str, list, triage, null, arrayList2, booleanValue, null, obj, str3, str4, null, 70152, null), (String) composeProvider.getValue());
                }
                return unit;
        }
    }
}

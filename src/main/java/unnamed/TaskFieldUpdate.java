/*
 * A one-argument function whose behaviour is picked by kind, each branch applying the stored
 * string to its argument. Depending on kind it returns a string or collection, returns a copy of a
 * TaskDetailState or DialogState with one field changed, sets description, role or other
 * properties on a KanbanTaskEditor and returns Unit, or posts a KanbanTaskDetailKey on the
 * EventBus. The argument's expected type follows from kind, and passing another type fails with
 * ClassCastException.
 */
package unnamed;

import com.m57.hermescontrol.KanbanTaskDetailKey;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class TaskFieldUpdate implements ComposeValue {
    /**
     * Chooses the branch in apply; any value outside 0 to 28 runs the default branch.
     */
    public final int kind;
    public final String value;

    public TaskFieldUpdate(String str, int i) {
        this.kind = i;
        this.value = str;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            // Kind 0 ignores the incoming string apart from its null check and returns value; kind
            // 1 returns a one-element collection of value.
            case 0:
                ((String) obj).getClass();
                return this.value;
            case 1:
                ((String) obj).getClass();
                return (Collection) ListFactory.of(this.value);
            case 2:
                // Kinds 2, 16 and the default set the description plus a role (0, 5 and 3); kind
                // 16 and the default skip the null check.
                KanbanTaskEditor editor = (KanbanTaskEditor) obj;
                editor.getClass();
                KanbanTaskOps.setDescription(editor, this.value);
                KanbanTaskOps.setRole(editor, 0);
                return Unit.INSTANCE;
            case 3:
                TaskDetailState s1 = (TaskDetailState) obj;
                s1.getClass();
                // Kinds 3, 5, 6, 7, 8 and 10 each put value into a different copy parameter and
                // pass a different final int; all other arguments are the same null, zero and
                // false list.
                return TaskDetailState.copy(s1, null, 0, null, false, false, null, null, false, null, null, null, null, null, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, this.value, null, null, null, 0L, null, 2113929215);
            case 4:
                TaskDetailState s = (TaskDetailState) obj;
                s.getClass();
                // Kind 4: with value "due", a key "due:date" is dropped while "due" and "dueDate"
                // stay; the LinkedHashMap keeps survivors in the order fields iterates them.
                String str2 = this.value + ":";
                Map fields = s.fields;
                // Drop every entry whose key starts with "<value>:"
                AbstractMap mapFilterKeys = new LinkedHashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
                    if (!StringMatcher.startsWith((String) entry.getKey(), str2, false)) {
                        mapFilterKeys.put(entry.getKey(), entry.getValue());
                    }
                }
                // The filtered map goes into the sixth copy argument, with its own final int.
                return TaskDetailState.copy(s, null, 0, null, false, false, mapFilterKeys, null, false, null, null, null, null, null, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, null, null, null, null, 0L, null, 2147483615);
            case 5:
                TaskDetailState s3 = (TaskDetailState) obj;
                s3.getClass();
                return TaskDetailState.copy(s3, null, 0, null, false, false, null, null, false, null, null, this.value, null, null, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, null, null, null, null, 0L, null, 2147482623);
            case 6:
                TaskDetailState s4 = (TaskDetailState) obj;
                s4.getClass();
                return TaskDetailState.copy(s4, null, 0, null, false, false, null, null, false, null, null, null, null, null, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, null, null, this.value, null, 0L, null, 2013265919);
            case 7:
                TaskDetailState s5 = (TaskDetailState) obj;
                s5.getClass();
                return TaskDetailState.copy(s5, null, 0, null, false, false, null, null, false, null, null, null, null, null, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, null, null, null, this.value, 0L, null, 1879048191);
            case 8:
                TaskDetailState s6 = (TaskDetailState) obj;
                s6.getClass();
                return TaskDetailState.copy(s6, null, 0, null, false, false, null, null, false, null, null, null, null, null, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, null, null, null, null, 0L, this.value, 1073741823);
            case 9:
                TaskDetailState s7 = (TaskDetailState) obj;
                s7.getClass();
                // Kind 9 adds value to labels, drops duplicates and sorts; e.g. ["b","a"] plus "a"
                // gives ["a","b"].
                return TaskDetailState.copy(s7, null, 0, null, false, false, null, null, false, null, null, null, null, null, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, null, CollectionJoiner.sorted(CollectionJoiner.distinct(CollectionJoiner.plus((Collection) s7.labels, this.value))), null, null, 0L, null, 2080374783);
            case 10:
                TaskDetailState s8 = (TaskDetailState) obj;
                s8.getClass();
                return TaskDetailState.copy(s8, null, 0, null, false, false, null, null, false, null, null, null, null, this.value, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, null, null, null, null, 0L, null, 2147479551);
            case 11:
                TaskDetailState s9 = (TaskDetailState) obj;
                s9.getClass();
                // Kind 11 keeps every label not equal to value, in order, and writes the list to
                // the same copy parameter and final int as kind 9.
                Iterable iterable = (Iterable) s9.labels;
                ArrayList list = new ArrayList<>();
                for (Object item : iterable) {
                    if (!Equality.areEqual((String) item, this.value)) {
                        list.add(item);
                    }
                }
                return TaskDetailState.copy(s9, null, 0, null, false, false, null, null, false, null, null, null, null, null, false, null, 0, 0.0f, false, false, false, false, false, false, false, false, null, list, null, null, 0L, null, 2080374783);
            case 12:
                KanbanTaskEditor editor2 = (KanbanTaskEditor) obj;
                // Kind 12 sets live region 1 before the state description.
                KanbanTaskOps.setLiveRegion(editor2, 1);
                KanbanTaskOps.setStateDescription(editor2, this.value);
                return Unit.INSTANCE;
            // Kinds 13, 14, 18, 22, 23, 24 and 28 only set the description; 14, 18, 23 and 24
            // null-check the editor first.
            case 13:
                KanbanTaskOps.setDescription((KanbanTaskEditor) obj, this.value);
                return Unit.INSTANCE;
            case 14:
                KanbanTaskEditor editor3 = (KanbanTaskEditor) obj;
                editor3.getClass();
                KanbanTaskOps.setDescription(editor3, this.value);
                return Unit.INSTANCE;
            // Kind 15 sets only the state description; kind 19 also resets progress to 0.
            case 15:
                KanbanTaskOps.setStateDescription((KanbanTaskEditor) obj, this.value);
                return Unit.INSTANCE;
            case 16:
                KanbanTaskEditor editor4 = (KanbanTaskEditor) obj;
                KanbanTaskOps.setDescription(editor4, this.value);
                KanbanTaskOps.setRole(editor4, 5);
                return Unit.INSTANCE;
            case 17:
                String str = (String) obj;
                str.getClass();
                ActionBus actionBus = EventBus.INSTANCE;
                // Kind 17 posts an event pairing value with the incoming string, which must be
                // non-null.
                EventBus.post(new KanbanTaskDetailKey(this.value, str));
                return Unit.INSTANCE;
            case 18:
                KanbanTaskEditor editor5 = (KanbanTaskEditor) obj;
                editor5.getClass();
                KanbanTaskOps.setDescription(editor5, this.value);
                return Unit.INSTANCE;
            case 19:
                KanbanTaskEditor editor6 = (KanbanTaskEditor) obj;
                KanbanTaskOps.setStateDescription(editor6, this.value);
                KanbanTaskOps.setProgress(editor6, 0.0f);
                return Unit.INSTANCE;
            case 20:
                DialogState s10 = (DialogState) obj;
                s10.getClass();
                // Kind 20: value "guest" yields the message "Access revoked for guest".
                return DialogState.copy(s10, false, null, null, "Access revoked for ".concat(this.value), null, 23);
            case 21:
                KanbanTaskEditor editor7 = (KanbanTaskEditor) obj;
                editor7.getClass();
                FieldSpec[] fieldSpecs = KanbanTaskOps.FIELD_SPECS;
                FieldKey fieldKey = FieldKeys.LABEL;
                FieldSpec fieldSpec = KanbanTaskOps.FIELD_SPECS[0];
                fieldKey.getClass();
                // Kinds 21 and 26 write value straight into the LABEL and TEXT fields through
                // editor.set.
                editor7.set(fieldKey, this.value);
                return Unit.INSTANCE;
            case 22:
                KanbanTaskOps.setDescription((KanbanTaskEditor) obj, this.value);
                return Unit.INSTANCE;
            case 23:
                KanbanTaskEditor editor8 = (KanbanTaskEditor) obj;
                editor8.getClass();
                KanbanTaskOps.setDescription(editor8, this.value);
                return Unit.INSTANCE;
            case 24:
                KanbanTaskEditor editor9 = (KanbanTaskEditor) obj;
                editor9.getClass();
                KanbanTaskOps.setDescription(editor9, this.value);
                return Unit.INSTANCE;
            case 25:
                String text = (String) obj;
                text.getClass();
                String merged = this.value;
                // Kind 25 merges text into value: a snapshot text replaces value only if at least
                // as long, any other text is appended. With value "ab": snapshot "xyz" gives
                // "xyz", snapshot "x" gives "ab", plain "c" gives "abc".
                if (StringJoiner.isSnapshot(text)) {
                    if (text.length() >= merged.length()) {
                        merged = text;
                    }
                } else {
                    merged = merged.concat(text);
                }
                return merged;
            case 26:
                KanbanTaskEditor editor10 = (KanbanTaskEditor) obj;
                FieldSpec[] fieldSpecs2 = KanbanTaskOps.FIELD_SPECS;
                editor10.set(FieldKeys.TEXT, this.value);
                return Unit.INSTANCE;
            case 27:
                KanbanTaskEditor editor11 = (KanbanTaskEditor) obj;
                // Kind 27 marks the editor as a heading before setting the description.
                KanbanTaskOps.setHeading(editor11);
                KanbanTaskOps.setDescription(editor11, this.value);
                return Unit.INSTANCE;
            case 28:
                KanbanTaskOps.setDescription((KanbanTaskEditor) obj, this.value);
                return Unit.INSTANCE;
            default:
                KanbanTaskEditor editor12 = (KanbanTaskEditor) obj;
                KanbanTaskOps.setRole(editor12, 3);
                KanbanTaskOps.setDescription(editor12, this.value);
                return Unit.INSTANCE;
        }
    }
}

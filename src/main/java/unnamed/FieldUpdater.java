/*
 * Returns an updated FormState for a given key and value, with mode choosing the kind of update.
 * Mode 0 rebuilds the field-value map. Any other mode rebuilds the entry list and also passes
 * newValue straight to FormState.copy. Each branch builds only its own piece and hands it to
 * FormState.copy, so the incoming map and list are read but never written.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FieldUpdater
        implements Function1Callback {
    public final int mode;
    public final String newValue;
    public final String key;

    public FieldUpdater(final String newValue, final String key, final int mode) {
        this.mode = mode;
        this.newValue = newValue;
        this.key = key;
    }

    @Override
    public Object invoke(final Object fieldValue) {
        // Mode and key are read once into locals, and both branches work from these copies.
        final int mode = this.mode;
        final String key = this.key;
        switch (mode) {
            case 0x0:
                Map fields;
                final FormState formState1 = (FormState) fieldValue;
                final Map current = formState1.fieldValues;
                // A null newValue means removal: the key is dropped through MapBuilder.removeKey
                // instead of being stored.
                if (newValue != null) {
                    // An empty map is replaced by a single-entry map. Otherwise the existing
                    // entries are copied into a LinkedHashMap, which keeps their order and leaves
                    // the original map unchanged.
                    if (current.isEmpty()) {
                        fields = Collections.singletonMap(key, newValue);
                    } else {
                        fields = new LinkedHashMap(current);
                        fields.put(key, newValue);
                    }
                } else {
                    fields = MapBuilder.removeKey(key, current);
                }
                // Only the rebuilt field map is supplied here; the other arguments are zero, false
                // or null fillers.
                return FormState.copy(formState1, null, 0, null, false, false, fields, null, false, null, null, null, null,
                        null, false, null, 0, 0.0F, false, false, false, false, false, false, false, false, null, null
                        , null, null, 0L, null, 2147483615);
            default:

                final FormState formState = (FormState) fieldValue;
                final Iterable entries = (Iterable) formState.entries;
                // The initial capacity comes from CollectionSizes.sizeOrDefault, with 10 as the
                // fallback.
                final ArrayList updatedEntries = new ArrayList(CollectionSizes.sizeOrDefault(entries, 0xA));
                final Iterator iterator = entries.iterator();
                while (true) {

                    // The loop ends only here, once every entry has been copied into
                    // updatedEntries.
                    if (!iterator.hasNext()) {
                        return FormState.copy(formState, null, 0, newValue, false, false, null, null, false, null, updatedEntries, null,
                                null, null, false, null, 0, 0.0F, false, false, false, false, false,
                                false, false, false, null, null, null, null, 0L, null, 2147483131);
                    }

                    FormEntry formEntry = (FormEntry) iterator.next();
                    // Every entry with a matching key is replaced, not only the first. With keys
                    // [a, b, a] and key a, two entries get newValue and b is copied unchanged, in
                    // the same order.
                    if (StringExtension.areEqual(formEntry.key, key)) {
                        formEntry = FormEntry.copy(formEntry, null, newValue, 1);
                    }

                    updatedEntries.add(formEntry);
                }
        }
    }
}

/*
 * Builds a saved-state Bundle whose source depends on kind: 0 reads a MainActivity's result
 * registry, 1 copies a provider's map of Parcelable lists, and any other value makes a
 * RequestBuilder gather its state values and nested provider bundles into its entries before
 * converting them. The target is cast to the type each branch expects, so a kind that doesn't
 * match the target's class throws ClassCastException.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import com.m57.hermescontrol.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Produces a saved-state {@link Bundle} for one of several owners, selected by {@code kind}. */
public final class ComponentStateSaver implements BundleProvider {

    public final Object target;
    /**
     * Selects the getBundle branch; only 0 and 1 are named, and every other value falls to the
     * default branch.
     */
    public final int kind;

    public ComponentStateSaver(Object target, int init) {
        this.kind = init;
        this.target = target;
    }

    @Override
    public Bundle getBundle() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                Bundle bundle = new Bundle();
                ResultRegistry registry = activity.resultRegistry;
                // Dereferences the registry so a null one fails here, before any key is written.
                registry.getClass();
                LinkedHashMap registered = registry.registered;
                // Codes and keys both come from the same LinkedHashMap, so their lists share its
                // insertion order and the i-th code belongs to the i-th key.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList(registered.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList(registered.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList(registry.launchedKeys));
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", new Bundle(registry.pendingResults));
                return bundle;
            case 1:
                Map<String, List<Parcelable>> map = ((ListMapProvider)target).getMap();
                Bundle bundle2 = new Bundle();
                for (Map.Entry<String, List<Parcelable>> entry : map.entrySet()) {
                    String str = entry.getKey();
                    List<Parcelable> list = entry.getValue();
                    ArrayList<Parcelable> arrayList;
                    // putParcelableArrayList needs an ArrayList, so other List types are copied
                    // while an ArrayList is stored as is.
                    if (list instanceof ArrayList) {
                        arrayList = (ArrayList<Parcelable>) list;
                    } else {
                        arrayList = new ArrayList<>((Collection) list);
                    }
                    bundle2.putParcelableArrayList(str, arrayList);
                }
                return bundle2;
            default:
                RequestBuilder builder = (RequestBuilder) target;
                // State values are written first, then each nested provider's bundle; putArgument
                // takes the value before the key.
                Set<Map.Entry> entrySet = MapBuilder.build((LinkedHashMap) builder.states).entrySet();
                for (Map.Entry entry : entrySet) {
                    String key = (String) entry.getKey();
                    StateHolder stateHolder = (StateHolder) entry.getValue();
                    builder.putArgument(stateHolder.getValue(), key);
                }

                entrySet = MapBuilder.build((LinkedHashMap) builder.providers).entrySet();
                for (Map.Entry entry : entrySet) {
                    String key = (String) entry.getKey();
                    BundleProvider provider = (BundleProvider) entry.getValue();
                    builder.putArgument((Object) provider.getBundle(), key);
                }

                LinkedHashMap<String, Object> entries = (LinkedHashMap<String, Object>) builder.entries;
                ColorPair[] result;
                // An empty entries map yields a zero-length pair array, so the factory still
                // receives an array rather than null.
                if (entries.isEmpty()) {
                    result = new ColorPair[0];
                } else {
                    ColorPair[] array = new ColorPair[entries.size()];
                    int index = 0;
                    for (Map.Entry entry : entries.entrySet()) {
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        array[index++] = new ColorPair(key, value);
                    }
                    result = array;
                }

                return BundleFactory.create(Arrays.copyOf(result, result.length));
        }
    }
}

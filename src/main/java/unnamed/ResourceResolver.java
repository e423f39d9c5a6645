/*
 * Resolves a resource request to exactly one of its files. resolve flattens the request's file
 * groups and runs several passes over them, each falling back to a wider list when it comes out
 * empty, and returns early whenever exactly one item remains. A density stage then tries screen
 * densities at or above the requested dpi before lower ones. The method ends by returning the
 * single remaining item or throwing IllegalStateException that names the resource id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ResourceResolver {
    public static final FallbackFilter fallbackFilter = new FallbackFilter();
    public static final LocalKey cache = new LocalKey(new ResourceCacheFactory(3));
    public static final Machine defaultValue = Machine.DEFAULT;

    /**
     * Both arguments are null-checked first. Example: files that flatten to one item are returned
     * at the first size check; with no files every list stays empty and the not-found exception is
     * thrown.
     */
    public static final ResourceItem resolve(ResourceRequest codeVariableString, ResolveOptions request) {
        codeVariableString.getClass();
        request.getClass();
        Iterable options = (Iterable) CollectionJoiner.flatten((Iterable) codeVariableString.files);

        List options3 = new ArrayList<>();
        for (ResourceItem item : (Iterable<ResourceItem>) options) {
            item.getClass();
        }

        List options2 = new ArrayList<>();
        for (Object options1 : options3) {
            ((ResourceItem) options1).getClass();
        }
        // An empty pass result falls back first to options3 and then to every flattened item, so
        // later steps start from an empty list only when the request has no files.
        if (options2.isEmpty()) {
            options2 = new ArrayList<>();
            for (Object options1 : options3) {
                ((ResourceItem) options1).getClass();
                options2.add(options1);
            }
            if (options2.isEmpty()) {
                options2 = new ArrayList<>();
                for (Object aif : options) {
                    ((ResourceItem) aif).getClass();
                    options2.add(aif);
                }
            }
        }

        if (options2.size() == 1) {
            return (ResourceItem) CollectionJoiner.single(options2);
        }
        List options4 = new ArrayList<>();
        for (Object options1 : options2) {
            ((ResourceItem) options1).getClass();
        }
        if (options4.isEmpty()) {
            options4 = new ArrayList<>();
            for (Object options1 : options2) {
                ((ResourceItem) options1).getClass();
                options4.add(options1);
            }
        }
        if (options4.size() == 1) {
            return (ResourceItem) CollectionJoiner.single(options4);
        }
        int density = request.density.dpi;

        // Densities at or above the requested one are tried first, then the lower ones.
        ArrayList arrayList = new ArrayList<>();
        // Only densities with dpi at or above the requested one enter this round, in the order
        // Constraint(19) gives. The loop stops at the first non-empty candidate list; list2 keeps
        // the last list built, or EmptyList if no density qualifies.
        EntryList entries = Density.entries;
        for (Object next : entries) {
            if (((Density) next).dpi >= density) {
                arrayList.add(next);
            }
        }
        Iterator it2 = CollectionJoiner.sortedWith(arrayList, new Constraint(19)).iterator();
        List list2 = EmptyList.INSTANCE;
        ArrayList candidates;
        while (it2.hasNext()) {
            Density density2 = (Density) it2.next();
            candidates = new ArrayList<>();
            list2 = candidates;
            for (Object nextt2 : options4) {
                ((ResourceItem) nextt2).getClass();
            }
            if (!candidates.isEmpty()) {
                break;
            }
        }
        // When the higher densities yield nothing, densities strictly below the requested dpi,
        // taken from CollectionJoiner.takeFirst(entries, Density.LDPI), are tried in
        // Constraint(20) order.
        if (list2.isEmpty()) {
            ArrayList takeFirst = CollectionJoiner.takeFirst(entries, Density.LDPI);

            ArrayList arrayList2 = new ArrayList<>();
            for (Object next2 : takeFirst) {
                if (((Density) next2).dpi < density) {
                    arrayList2.add(next2);
                }
            }
            for (Density density3 : (List<Density>) CollectionJoiner.sortedWith(arrayList2, new Constraint(20))) {
                candidates = new ArrayList<>();
                list2 = candidates;
                for (Object options5 : options4) {
                    ((ResourceItem) options5).getClass();
                }
                if (!candidates.isEmpty()) {
                    break;
                }
            }

            // Last resort: every item of options4 becomes a candidate, so with two or more files
            // the error below lists them all.
            if (list2.isEmpty()) {
                candidates = new ArrayList<>();
                list2 = candidates;
                for (Object options2_ : options4) {
                    ((ResourceItem) options2_).getClass();
                    candidates.add(options2_);
                }
                if (candidates.isEmpty()) {
                    list2 = new ArrayList<>();
                    for (Object options3_ : options4) {
                        ((ResourceItem) options3_).getClass();
                    }
                }
            }
        }
        if (list2.size() == 1) {
            return (ResourceItem) CollectionJoiner.single(list2);
        }
        // Zero candidates mean the id was not found. Two or more are joined through
        // DisplayName(13) into the message, so every competing file is reported.
        boolean empty = list2.isEmpty();
        String id = codeVariableString.id;
        if (empty) {
            throw new IllegalStateException(("Resource with ID='" + id + "' not found").toString());
        }
        throw new IllegalStateException(("Resource with ID='" + id + "' has more than one file: "
                + CollectionJoiner.joinToString((Iterable) list2, null, null, null, new DisplayName(13), 31)).toString());
    }
}

/*
 * Adapts an index-taking y92 callback to a list: for most kinds, b() reads the index from a
 * Number, fetches that element of items and hands it to the delegate, whose type depends on kind.
 * Kinds 2 to 4 also pass the index itself, and kinds 13, 15 and 17 take a value rather than an
 * index and run a side effect instead. An index outside the list throws IndexOutOfBoundsException
 * from List.get, and a delegate or items object of the wrong type for the kind throws
 * ClassCastException.
 */
package unnamed;

import com.m57.hermescontrol.data.model.MemoryProviderField;

import java.util.ArrayList;
import java.util.List;

public final class IndexedMapper implements y92 {
    /**
     * Chooses the branch of b(); it does not change after construction.
     */
    public final int kind;
    /**
     * Receives the element; for kinds 13, 15 and 17 it is instead a ChatStore, an ru object and an
     * ma2 object.
     */
    public final Object delegate;
    /**
     * Usually the list that b() indexes; for kind 13 it is a String, for 15 a uc0 and for 17 a
     * MemoryProviderField.
     */
    public final Object items;

    public IndexedMapper(int i, Object obj, Object obj2) {
        this.kind = i;
        this.delegate = obj;
        this.items = obj2;
    }

    @Override // unnamed.y92
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0:
                int intValue = ((Number) obj).intValue();
                // With items [a, b, c] and an input of 1 the delegate receives b;
                // Number.intValue() truncates, so an input of 1.9 also selects b.
                return ((HermesActionLambda) this.delegate).invoke(((List) this.items).get(intValue));
            case 1:
                int intValue2 = ((Number) obj).intValue();
                return ((HermesActionLambda) this.delegate).invoke(((List) this.items).get(intValue2));
            case 2:
                int intValue3 = ((Number) obj).intValue();
                // Kinds 2, 3 and 4 are identical and pass both the index and its element, so an
                // input of 0 calls invoke(0, items.get(0)).
                return ((MultiCaseFunction) this.delegate).invoke(intValue3,
                        ((List) this.items).get(intValue3));
            case 3:
                int intValue4 = ((Number) obj).intValue();
                return ((MultiCaseFunction) this.delegate).invoke(intValue4,
                        ((List) this.items).get(intValue4));
            case 4:
                int intValue5 = ((Number) obj).intValue();
                return ((MultiCaseFunction) this.delegate).invoke(intValue5,
                        ((List) this.items).get(intValue5));

            case 5:
                int intValue7 = ((Number) obj).intValue();
                // Kinds 5 to 12 and 14 all map the element through an ItemMapper and differ only
                // in kind.
                return ((ItemMapper) this.delegate).map(((List) this.items).get(intValue7));

            case 6:
                int intValue8 = ((Number) obj).intValue();
                return ((ItemMapper) this.delegate).map(((List) this.items).get(intValue8));
            case 7:
                int intValue9 = ((Number) obj).intValue();
                return ((ItemMapper) this.delegate).map(((List) this.items).get(intValue9));
            case 8:
                int intValue10 = ((Number) obj).intValue();
                return ((ItemMapper) this.delegate).map(((List) this.items).get(intValue10));
            case 9:
                int intValue11 = ((Number) obj).intValue();
                return ((ItemMapper) this.delegate).map(((List) this.items).get(intValue11));
            case 10:
                int intValue12 = ((Number) obj).intValue();
                return ((ItemMapper) this.delegate).map(((List) this.items).get(intValue12));
            case 11:
                return ((ItemMapper) this.delegate).map
                        (((List) this.items).get(((Number) obj).intValue()));
            case 12:
                int intValue14 = ((Number) obj).intValue();
                return ((ItemMapper) this.delegate).map(((List) this.items).get(intValue14));
            case 13:
                String str = (String) obj;
                // Both the incoming String and the String held in items are null-checked before a
                // SaveTask is built from the store and the two strings and handed to t31.v.
                str.getClass();
                ChatStore chatStore = (ChatStore) this.delegate;
                String str2 = (String) this.items;
                str2.getClass();
                t31.v(t31.s(chatStore), null, new SaveTask(chatStore, str2, str, null, 1), 3);
                return Unit.INSTANCE;
            case 14:
                return ((ItemMapper) this.delegate).map
                        (((List) this.items).get(((Number) obj).intValue()));
            case 15:
                Throwable th = (Throwable) obj;
                ru registry = (ru) this.delegate;
                Object lock = registry.n;
                uc0 awaiter = (uc0) this.items;
                // Removes the awaiter from the list in registry.o while holding registry.n, so the
                // removal is serialized with any other block synchronized on that object.
                synchronized (lock) {
                    ((ArrayList) registry.o).remove(awaiter);
                }
                return Unit.INSTANCE;
            case 16:
                int intValue16 = ((Number) obj).intValue();
                // Kinds 16, 18, 19, 21 and 23 select through an ItemSelector; kind 20 does the
                // same but requires items to be an ArrayList.
                return ((ItemSelector) this.delegate).map(((List) this.items).get(intValue16));
            case 17:
                String value = (String) obj;
                value.getClass();
                ((ma2) this.delegate).n(((MemoryProviderField) this.items).getKey(), value);
                return Unit.INSTANCE;
            case 18:
                int intValue18 = ((Number) obj).intValue();
                return ((ItemSelector) this.delegate).map(((List) this.items).get(intValue18));
            case 19:
                int intValue19 = ((Number) obj).intValue();
                return ((ItemSelector) this.delegate).map(((List) this.items).get(intValue19));
            case 20:
                int intValue20 = ((Number) obj).intValue();
                return ((ItemSelector) this.delegate).map(((ArrayList) this.items).get(intValue20));
            case 21:
                int intValue21 = ((Number) obj).intValue();
                return ((ItemSelector) this.delegate).map(((List) this.items).get(intValue21));
            case 22:
                int intValue22 = ((Number) obj).intValue();
                // Kind 22 is the only one that maps through an ItemConverter.
                return ((ItemConverter) this.delegate).map(((List) this.items).get(intValue22));
            case 23:
                int intValue23 = ((Number) obj).intValue();
                return ((ItemSelector) this.delegate).map(((List) this.items).get(intValue23));
            case 24:
                int intValue24 = ((Number) obj).intValue();
                // Kinds 24 to 28 and the default branch format through an ItemFormatter; kind 26
                // casts items to ArrayList, the rest to List, and any kind not listed, including a
                // negative one, lands in the default branch.
                return ((ItemFormatter) this.delegate).map(((List) this.items).get(intValue24));
            case 25:
                int intValue25 = ((Number) obj).intValue();
                return ((ItemFormatter) this.delegate).map(((List) this.items).get(intValue25));
            case 26:
                int intValue26 = ((Number) obj).intValue();
                return ((ItemFormatter) this.delegate).map(((ArrayList) this.items).get(intValue26));
            case 27:
                int intValue27 = ((Number) obj).intValue();
                return ((ItemFormatter) this.delegate).map(((List) this.items).get(intValue27));
            case 28:
                int intValue28 = ((Number) obj).intValue();
                return ((ItemFormatter) this.delegate).map(((List) this.items).get(intValue28));
            default:
                int intValue29 = ((Number) obj).intValue();
                return ((ItemFormatter) this.delegate).map(((List) this.items).get(intValue29));
        }
    }
}

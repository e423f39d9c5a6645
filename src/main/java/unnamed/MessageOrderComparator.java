/*
 * Comparator with four behaviors picked by mode. Modes 0, 1 and 2 first ask a base comparator and
 * look up each message's id in a LinkedHashMap only on a tie. On a tie, mode 0 puts messages
 * without a usable order first, mode 1 compares order numbers, and mode 2 compares positions.
 * Modes 1 and 2 require their base to be another MessageOrderComparator, so instances chain into
 * one multi-key sort, while mode 0 takes a BaseComparator. Any other mode, which the two-argument
 * constructor sets to 3, ranks Items by a Scorer.
 */
package unnamed;

import com.m57.hermescontrol.ui.chat.ChatMessage;

import java.util.Comparator;
import java.util.LinkedHashMap;

public final class MessageOrderComparator implements Comparator {
    public final int mode;
    /**
     * Comparator asked first in modes 0 to 2; in mode 3 it is the reference Item passed to every
     * score call.
     */
    public final Object baseComparator;
    /**
     * Map keyed by message id in modes 0 to 2, holding Long values in modes 0 and 1 and Integer
     * values in mode 2; in mode 3 it is the Scorer.
     */
    public final Object orderMap;

    public MessageOrderComparator(Scorer scorer, Item item) {
        this.mode = 3;
        this.orderMap = scorer;
        this.baseComparator = item;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Object firstIndex;
        Object secondIndex;
        Object firstOrder;
        Object secondOrder;
        switch (this.mode) {
            case 0:
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.orderMap;
                int compare = ((BaseComparator) this.baseComparator).compare(obj, obj2);
                if (compare == 0) {
                    // Messages with a known order sort after those without one.
                    IndexedMessage first = (IndexedMessage) obj;
                    Number number = (Long) linkedHashMap.get(((ChatMessage) first.message).getId());
                    // Null and Long.MAX_VALUE both count as unknown (0), so an unknown message
                    // compared with a known one compares as 0 against 1.
                    Integer firstKnown = number == null || number.longValue() == Long.MAX_VALUE ? 0 : 1;
                    IndexedMessage second = (IndexedMessage) obj2;
                    Number number2 = (Long) linkedHashMap.get(((ChatMessage) second.message).getId());
                    compare = firstKnown.compareTo(number2 == null || number2.longValue() == Long.MAX_VALUE ? 0 : 1);
                }
                return compare;
            case 1:
                LinkedHashMap map = (LinkedHashMap) this.orderMap;
                int compare2 = ((MessageOrderComparator) this.baseComparator).compare(obj, obj2);
                if (compare2 == 0) {
                    IndexedMessage fo = (IndexedMessage) obj;
                    Long localOrder = ((ChatMessage) fo.message).getLocalOrder();
                    // A local order takes priority over the map. With neither, Long.MAX_VALUE puts
                    // the message after every ordered one. For example, local order 5 against a
                    // map value of 3 sorts the second message first.
                    if (localOrder == null) {
                        firstOrder = (Long) map.get(((ChatMessage) fo.message).getId());
                        if (firstOrder == null) {
                            firstOrder = Long.MAX_VALUE;
                        }
                    } else {
                        firstOrder = localOrder;
                    }
                    IndexedMessage fo2 = (IndexedMessage) obj2;
                    Long localOrder2 = ((ChatMessage) fo2.message).getLocalOrder();
                    if (localOrder2 == null) {
                        Long l = (Long) map.get(((ChatMessage) fo2.message).getId());
                        if (l != null) {
                            secondOrder = l;
                        } else {
                            secondOrder = Long.MAX_VALUE;
                        }
                    } else {
                        secondOrder = localOrder2;
                    }
                    compare2 = ((Comparable) firstOrder).compareTo(secondOrder);
                }
                return compare2;
            case 2:
                LinkedHashMap map2 = (LinkedHashMap) this.orderMap;
                int compare3 = ((MessageOrderComparator) this.baseComparator).compare(obj, obj2);
                if (compare3 == 0) {
                    IndexedMessage fo3 = (IndexedMessage) obj;
                    // A message missing from the map falls back to its own index, so index 4 sorts
                    // after a mapped position of 2.
                    firstIndex = (Integer) map2.get(((ChatMessage) fo3.message).getId());
                    if (firstIndex == null) {
                        firstIndex = Integer.valueOf(fo3.index);
                    }
                    IndexedMessage fo4 = (IndexedMessage) obj2;
                    secondIndex = (Integer) map2.get(((ChatMessage) fo4.message).getId());
                    if (secondIndex == null) {
                        secondIndex = Integer.valueOf(fo4.index);
                    }
                    compare3 = ((Comparable) firstIndex).compareTo(secondIndex);
                }
                return compare3;
            default:
                Item rl = (Item) obj;
                Item rl2 = (Item) obj2;
                Scorer vo = (Scorer) this.orderMap;
                Item rl3 = (Item) this.baseComparator;
                // Higher scores sort first.
                float firstScore = vo.score(rl, rl3);
                // The arguments are swapped in Float.compare to give descending order, so scores
                // of 0.9 and 0.4 put the 0.9 item first.
                return Float.compare(vo.score(rl2, rl3), firstScore);
        }
    }

    public MessageOrderComparator(Comparator comparator, LinkedHashMap linkedHashMap, int i) {
        this.mode = i;
        this.baseComparator = comparator;
        this.orderMap = linkedHashMap;
    }
}

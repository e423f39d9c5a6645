/*
 * Array-backed binary min-heap of HeapNode ordered by compareTo, smallest at slot 0. Each node
 * keeps its slot in index and a link to its heap, so removeAt can pull out any node by position,
 * and swap keeps those indexes in step. add appends then sifts up; removeAt swaps in the last node
 * and sifts it up or down. The size sits in a volatile field read and written through an
 * AtomicIntegerFieldUpdater with separate get and set calls.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class PriorityHeap {
    private volatile int _size$volatile;
    public HeapNode[] items;
    public static final AtomicIntegerFieldUpdater sizeUpdater = AtomicIntegerFieldUpdater.newUpdater(PriorityHeap.class, "_size$volatile");

    public final void add(HeapNode heapNode) {
        // setHeap receives this cast to HeapOwner, so only a subclass implementing HeapOwner can
        // add without a ClassCastException.
        heapNode.setHeap((HeapOwner) this);
        HeapNode[] heapNodeArr = this.items;
        if (heapNodeArr == null) {
            heapNodeArr = new HeapNode[4];
            this.items = heapNodeArr;
        } else if (sizeUpdater.get(this) >= heapNodeArr.length) {
            heapNodeArr = Arrays.copyOf(heapNodeArr, sizeUpdater.get(this) * 2);
            this.items = heapNodeArr;
        }
        int size = sizeUpdater.get(this);
        sizeUpdater.set(this, size + 1);
        heapNodeArr[size] = heapNode;
        heapNode.index = size;
        siftUp(size);
    }

    public final HeapNode removeAt(int i) {
        HeapNode[] heapNodeArr = this.items;
        heapNodeArr.getClass();
        // Shrinking first makes the size value the index of the last node, which is then swapped
        // into slot i.
        sizeUpdater.set(this, sizeUpdater.get(this) - 1);
        sift: {
            // Removing the node in the last slot needs no reordering.
            if (i < sizeUpdater.get(this)) {
                swap(i, sizeUpdater.get(this));
                int parent = (i - 1) / 2;
                if (i > 0) {
                    HeapNode heapNode = heapNodeArr[i];
                    heapNode.getClass();
                    HeapNode parentNode = heapNodeArr[parent];
                    parentNode.getClass();
                    // A moved node smaller than its parent can only rise, e.g. slot 5 compares
                    // with slot 2; otherwise it may need to sink.
                    if (heapNode.compareTo(parentNode) < 0) {
                        swap(i, parent);
                        siftUp(parent);
                        break sift;
                    }
                }
                // Sift the moved node down towards the leaves
                while (true) {
                    int left = (i * 2) + 1;
                    if (left >= sizeUpdater.get(this)) {
                        break;
                    }
                    HeapNode[] heapNodeArr2 = this.items;
                    heapNodeArr2.getClass();
                    int child = left;
                    int right = (i * 2) + 2;
                    if (right < sizeUpdater.get(this)) {
                        HeapNode rightNode = heapNodeArr2[right];
                        rightNode.getClass();
                        HeapNode leftNode = heapNodeArr2[left];
                        leftNode.getClass();
                        // Picks the smaller child; on a tie the left one stays.
                        if (rightNode.compareTo(leftNode) < 0) {
                            child = right;
                        }
                    }
                    HeapNode current = heapNodeArr2[i];
                    current.getClass();
                    HeapNode childNode = heapNodeArr2[child];
                    childNode.getClass();
                    if (current.compareTo(childNode) <= 0) {
                        break;
                    }
                    swap(i, child);
                    i = child;
                }
            }
        }
        // The removed node now sits in the old last slot; it is detached, marked index -1, and the
        // slot cleared.
        HeapNode removed = heapNodeArr[sizeUpdater.get(this)];
        removed.getClass();
        removed.setHeap(null);
        removed.index = -1;
        heapNodeArr[sizeUpdater.get(this)] = null;
        return removed;
    }

    public final void siftUp(int i) {
        while (i > 0) {
            HeapNode[] heapNodeArr = this.items;
            heapNodeArr.getClass();
            int parent = (i - 1) / 2;
            HeapNode parentNode = heapNodeArr[parent];
            parentNode.getClass();
            HeapNode heapNode = heapNodeArr[i];
            heapNode.getClass();
            // Equal keys stop the climb, so a node never passes an equal parent.
            if (parentNode.compareTo(heapNode) <= 0) {
                return;
            }
            swap(i, parent);
            i = parent;
        }
    }

    public final void swap(int i, int i2) {
        HeapNode[] heapNodeArr = this.items;
        heapNodeArr.getClass();
        HeapNode heapNode = heapNodeArr[i2];
        heapNode.getClass();
        HeapNode heapNode2 = heapNodeArr[i];
        heapNode2.getClass();
        heapNodeArr[i] = heapNode;
        heapNodeArr[i2] = heapNode2;
        heapNode.index = i;
        heapNode2.index = i2;
    }
}

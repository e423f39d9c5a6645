package unnamed;

import android.util.SparseArray;

public final class TrieNode {
    public KeySequence value;
    public final SparseArray children;

    public TrieNode(int i) {
        this.children = new SparseArray(i);
    }

    /**
     * Adds the keys from i through i2 inclusive, creating missing children, and stores keySequence
     * at the node for position i2. Any value already there is replaced.
     */
    public final void addPath(KeySequence keySequence, int i, int i2) {
        int key = keySequence.keyAt(i);
        SparseArray sparseArray = this.children;
        TrieNode trieNode = sparseArray == null ? null : (TrieNode) sparseArray.get(key);
        if (trieNode == null) {
            trieNode = new TrieNode(1);
            sparseArray.put(keySequence.keyAt(i), trieNode);
        }
        if (i2 > i) {
            trieNode.addPath(keySequence, i + 1, i2);
        } else {
            trieNode.value = keySequence;
        }
    }
}

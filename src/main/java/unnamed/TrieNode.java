/*
 * A node of a codepoint trie. addPath walks a rasterizer's codepoints from index i to i2, creating
 * missing children, and stores the rasterizer at the node reached by the last one.
 */
package unnamed;

import androidx.emoji2.text.TypefaceEmojiRasterizer;

import android.util.SparseArray;

public final class TrieNode {
    public TypefaceEmojiRasterizer value;
    public final SparseArray children;

    public TrieNode(int i) {
        this.children = new SparseArray(i);
    }

    public final void addPath(TypefaceEmojiRasterizer keySequence, int i, int i2) {
        int key = keySequence.getCodepointAt(i);
        SparseArray sparseArray = this.children;
        TrieNode trieNode = sparseArray == null ? null : (TrieNode) sparseArray.get(key);
        if (trieNode == null) {
            trieNode = new TrieNode(1);
            sparseArray.put(keySequence.getCodepointAt(i), trieNode);
        }
        // Example: i = 0 and i2 = 2 create or reuse three levels below this node and set value on
        // the third.
        if (i2 > i) {
            trieNode.addPath(keySequence, i + 1, i2);
        } else {
            trieNode.value = keySequence;
        }
    }
}

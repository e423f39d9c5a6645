/*
 * Describes a modifier that is realised as a ContentNode. createNode builds a fresh node from the
 * stored colors, shape, clip, alignment and content callback, and updateNode pushes the same
 * values into an existing node. equals and hashCode are built from these values so that an element
 * equal to a previous one can be recognised; content is compared by reference.
 */
package unnamed;

final class ContentElement extends ModifierElement {
    public final boolean enabled;
    public final CoroutineHolder colors;
    public final ko2 shape;
    public final boolean clip;
    public final b35 alignment;
    public final Callback content;

    public ContentElement(boolean z, CoroutineHolder coroutineHolder, ko2 shape, boolean z2, b35 alignment, Callback callback) {
        this.enabled = z;
        this.colors = coroutineHolder;
        this.shape = shape;
        this.clip = z2;
        this.alignment = alignment;
        this.content = callback;
    }

    @Override
    public final ModifierNode createNode() {
        // The third and fifth node arguments are fixed at false and null, both here and in
        // updateNode, so nodes from either path agree on them.
        ContentNode contentNode = new ContentNode(this.colors, this.shape, false, this.clip, null, this.alignment, this.content);
        // The constructor call takes no enabled value, so enabled is assigned on the node
        // afterwards.
        contentNode.enabled = this.enabled;
        return contentNode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ContentElement.class != obj.getClass()) {
            return false;
        }
        ContentElement contentElement = (ContentElement) obj;
        // Fields are checked in order and the check stops at the first difference; the fields that
        // may be null go through NullableStrings.equal.
        if (this.enabled != contentElement.enabled || !NullableStrings.equal(this.colors, contentElement.colors) || !NullableStrings.equal(this.shape, contentElement.shape) || this.clip != contentElement.clip) {
            return false;
        }
        // content uses reference equality, so two distinct callback objects make the elements
        // unequal even if the callbacks behave the same.
        return NullableStrings.equal(this.alignment, contentElement.alignment) && this.content == contentElement.content;
    }

    @Override
    public final int hashCode() {
        int m = Boolean.hashCode(this.enabled) * 31;
        CoroutineHolder coroutineHolder = this.colors;
        int hashCode = (m + (coroutineHolder != null ? coroutineHolder.hashCode() : 0)) * 31;
        ko2 shape = this.shape;
        // hashCombine is applied twice with 31, first mixing in a constant false and then clip, in
        // the same order the node receives them.
        int hashCombine = HashUtilsKt.hashCombine(HashUtilsKt.hashCombine((hashCode + (shape != null ? shape.hashCode() : 0)) * 31, 31, false), 31, this.clip);
        b35 alignment = this.alignment;
        // alignment contributes Integer.hashCode(alignment.a) rather than alignment.hashCode(),
        // and 0 when it is null.
        int hashCode2 = (hashCombine + (alignment != null ? Integer.hashCode(alignment.a) : 0)) * 31;
        // content is dereferenced directly, so it must not be null here.
        return this.content.hashCode() + hashCode2;
    }

    @Override
    public final void updateNode(ModifierNode modifierNode) {
        ContentNode contentNode = (ContentNode) modifierNode;
        boolean z = contentNode.enabled;
        boolean z2 = this.enabled;
        // Draw is invalidated only when enabled actually flips; every other value is pushed
        // through update on each call, whether or not it changed.
        if (z != z2) {
            contentNode.enabled = z2;
            NodeInvalidation.invalidateDraw(contentNode);
        }
        contentNode.update(this.colors, this.shape, false, this.clip, null, this.alignment, this.content);
    }
}

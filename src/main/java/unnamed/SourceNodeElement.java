/*
 * Creates a SourceNode holding this element's source, and on update points the existing node at
 * the new source. Two elements are equal only when they hold the very same source object, while
 * hashCode uses the source's own hashCode.
 */
package unnamed;

final class SourceNodeElement extends ModifierNodeElement {
    public final ComposeValue source;

    public SourceNodeElement(ComposeValue source) {
        this.source = source;
    }

    @Override // unnamed.ModifierNodeElement
    public ModifierNode create() {
        SourceNode sourceNode = new SourceNode();
        sourceNode.source = this.source;
        return sourceNode;
    }

    @Override // unnamed.ModifierNodeElement
    public void update(ModifierNode modifierNode) {
        ((SourceNode) modifierNode).source = this.source;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof SourceNodeElement) && this.source == ((SourceNodeElement) obj).source;
    }

    public int hashCode() {
        return this.source.hashCode();
    }
}

/*
 * Presents a single JSON primitive as tree input: the constructor registers the one tag
 * "primitive", and every lookup returns the stored element.
 */
package unnamed;

public final class PrimitiveTagHandler extends AbstractTreeInput {

    public final JsonElement primitive;

    public PrimitiveTagHandler(JsonParser jsonParser, JsonElement jsonElement, String tag) {
        super(jsonParser, tag);
        jsonParser.getClass();
        jsonElement.getClass();
        this.primitive = jsonElement;
        tags.add("primitive");
    }

    @Override
    public JsonElement currentElement(String tag) {
        tag.getClass();
        // != compares references, so only the interned "primitive" literal passes; an equal string
        // built at runtime reaches fail.
        if (tag != "primitive") {
            IllegalStateLogger.fail("This input can only handle primitives with 'primitive' tag");
            return null;
        }
        return this.primitive;
    }

    @Override
    public JsonElement currentObject() {
        return this.primitive;
    }

    @Override
    public int nextIndex(Descriptor input) {
        input.getClass();
        return 0;
    }
}

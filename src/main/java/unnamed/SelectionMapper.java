/*
 * Acts as a four-argument callback whose behaviour is fixed by id. Id 0 turns an offset into a
 * selection reaching one end of the text. Every other id builds a new Span from the stored span
 * and the layout's current one.
 */
package unnamed;

public final class SelectionMapper implements ComposableFunction {
    public final int id;
    public final Span span;

    public SelectionMapper(Span span, int i) {
        this.id = i;
        this.span = span;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third, Object fourth) {
        switch(this.id) {
            case 0:
                TextSelector selector = (TextSelector)first;
                boolean flag = (Boolean)second;
                int offset = (Integer)third;
                ((Boolean)fourth).getClass();
                boolean crossed = this.span.handlesCrossed;
                // With text length 10 and offset 4: flag true gives select(4, 10), or select(4, 0)
                // when crossed; flag false gives select(0, 4), or select(10, 4) when crossed.
                return flag ? selector.select(offset, (crossed ? 0 : selector.layout.input.text.value.length())) : selector.select((crossed ? selector.layout.input.text.value.length() : 0), offset);
            default:
                Layout2 layout = (Layout2)first;
                boolean startSide = (Boolean)second;
                ((Integer)third).getClass();
                boolean handlesCrossed = (Boolean)fourth;
                Span current = layout.currentSpan();
                Span result;
                // Without a current span there is nothing to combine, so null is returned.
                if(current == null) {
                    result = null;
                }
                else {
                    AnchorInfo currentEnd = current.end;
                    AnchorInfo currentStart = current.start;
                    Span span = this.span;
                    if(startSide) {
                        // On the start side the stored start anchor is kept; crossed handles pair
                        // it with the current start, otherwise with the current end.
                        result = handlesCrossed ? new Span(span.start, currentStart, true) : new Span(span.start, currentEnd, false);
                    }
                    else {
                        AnchorInfo spanEnd = span.end;
                        result = handlesCrossed ? new Span(currentEnd, spanEnd, true) : new Span(currentStart, spanEnd, false);
                    }
                }
                return result;
        }
    }
}

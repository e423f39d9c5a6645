package unnamed;

import java.util.List;

public final class ScaleAxisAdapter implements ScaleAxis {
    public final int mode;
    public final ScaleTarget target;
    public final ScaleAxis delegate;

    public ScaleAxisAdapter(ScaleAxis scaleAxis, ScaleTarget scaleTarget, int i) {
        this.mode = i;
        this.target = scaleTarget;
        this.delegate = scaleAxis;
    }

    /**
     * mode 0 reads a ListScaleTarget and any other mode a CircularScaleTarget; the cast fails on
     * the other kind
     */
    public final int calcOffset(int i) {
        switch (this.mode) {
            case 0:
                ListScaleTarget listScaleTarget = (ListScaleTarget) this.target;
                ListScaleModel model = listScaleTarget.getModel();
                // an empty model gives offset 0 for any index
                if (model.entries.isEmpty()) {
                    return 0;
                }
                int size = listScaleTarget.getSize();
                // for i from getSize() to getMinValue() inclusive, the position of the entry with
                // that value is used, or 0 when no entry matches
                if (i <= getMinValue() && size <= i) {
                    // the index is laid out: use its entry's position
                    List entries = model.entries;
                    int count = entries.size();
                    Object obj = null;
                    for (int j = 0; j < count; j++) {
                        Object next = entries.get(j);
                        if (((ListScaleEntry) next).value == i) {
                            obj = next;
                            break;
                        }
                    }
                    return obj != null ? ((ListScaleEntry) obj).position : 0;
                }
                // otherwise the offset is extrapolated: with i 10, size 4, step 30 and width 12 it
                // is 6 * 30 - 12 = 168
                int computeStep = ScaleUtils.computeStep(model);
                return ((i - listScaleTarget.getSize()) * computeStep) - listScaleTarget.getWidth();
            default:
                CircularScaleTarget circularScaleTarget = (CircularScaleTarget) this.target;
                int delta = i - circularScaleTarget.getBase();
                // e.g. scale 2, base 5, origin 1.5 and i 8 give round(2 * 3 - 1.5 * 2) = 3, which
                // is added to xp3.z's value, bounded, then reduced by that value again
                int right = BorderModifiers.roundToInt(circularScaleTarget.getScale() * delta - circularScaleTarget.getOrigin() * circularScaleTarget.getScale() + 0.0f);
                return (int) (ji5.x(xp3.z(circularScaleTarget) + right, circularScaleTarget.upperBound, circularScaleTarget.lowerBound) - xp3.z(circularScaleTarget));
        }
    }

    @Override
    public final float convertFloat(float f) {
        switch (this.mode) {
            case 0:
                return this.delegate.convertFloat(f);
            default:
                return this.delegate.convertFloat(f);
        }
    }

    public final int getMinValue() {
        switch (this.mode) {
            case 0:
                ListScaleEntry listScaleEntry = (ListScaleEntry) ss0.I0(((ListScaleTarget) this.target).getModel().entries);
                return listScaleEntry != null ? listScaleEntry.value : 0;
            default:
                return ((ScalePoint) ss0.H0(((CircularScaleTarget) this.target).getMetrics().points)).value;
        }
    }

    public final int getSize() {
        switch (this.mode) {
            case 0:
                return ((ListScaleTarget) this.target).getSize();
            default:
                return ((CircularScaleTarget) this.target).size;
        }
    }

    public final int getWidth() {
        switch (this.mode) {
            case 0:
                return ((ListScaleTarget) this.target).getWidth();
            default:
                return ((CircularScaleTarget) this.target).width;
        }
    }

    public final void setValue(int i) {
        switch (this.mode) {
            case 0:
                ((ListScaleTarget) this.target).update(i, 0, true);
                return;
            default:
                CircularScaleTarget circularScaleTarget = (CircularScaleTarget) this.target;
                float scale = circularScaleTarget.getScale();
                // with a zero scale the offset is 0 rather than the NaN that 0 / 0 would give
                circularScaleTarget.setPosition(i, scale != 0.0f ? 0.0f / scale : 0.0f, true);
                return;
        }
    }
}

/*
 * Runs one of five bodies chosen by caseIndex on its receiver and returns nj6.a; the three
 * captured Objects are cast to different types in each case. Case 0 shifts by an offset, calls
 * rq1.E and shifts back, and cases 1 and 2 hand a string key and the captured values to
 * ChatStreamer and SessionMessagesViewModel. Case 3 writes four floats per character of one line
 * into a shared array, and the default case passes angles derived from a g32 progress to rq1.K and
 * xq3.v. In case 3, sourceB and sourceC hold counters that persist across calls, so each call
 * appends after the previous one.
 */
package unnamed;

import android.text.Layout;

public final class TextLayoutLambda implements y92 {
    public final int caseIndex;
    public final long packedRange;
    public final Object sourceA;
    public final Object sourceB;
    public final Object sourceC;

    public TextLayoutLambda(Object sourceA, Object sourceB, long packedRange, Object sourceC, int caseIndex) {
        this.caseIndex = caseIndex;
        this.sourceA = sourceA;
        this.sourceB = sourceB;
        this.packedRange = packedRange;
        this.sourceC = sourceC;
    }

    /**
     * Fixes caseIndex at 3, where sourceA is the output array, sourceB the next write index and
     * sourceC the running vertical offset.
     */
    public TextLayoutLambda(long packedRange, float[] sourceA, uy4 sourceB, ty4 sourceC) {
        this.caseIndex = 3;
        this.packedRange = packedRange;
        this.sourceA = sourceA;
        this.sourceB = sourceB;
        this.sourceC = sourceC;
    }

    public TextLayoutLambda(Object sourceA, String sourceB, Object sourceC, long packedRange, int caseIndex) {
        this.caseIndex = caseIndex;
        this.sourceA = sourceA;
        this.sourceB = sourceB;
        this.sourceC = sourceC;
        this.packedRange = packedRange;
    }

    @Override
    public final Object b(Object receiver) {
        int caseIndex = this.caseIndex;
        long packedRange = this.packedRange;
        nj6 unit = nj6.a;
        Object sourceC = this.sourceC;
        Object sourceB = this.sourceB;
        Object sourceA = this.sourceA;
        switch (caseIndex) {
            case 0: {
                ix4 offset = (ix4) sourceA;
                wy4 ref = (wy4) sourceB;
                long packedValue = this.packedRange;
                t40 content = (t40) sourceC;
                i83 scope = (i83) receiver;
                scope.b();
                float offX = offset.a;
                float offY = offset.b;
                cd0 style = scope.m;
                ((r8) style.n.n).L(offX, offY);
                // The finally block applies the negated offset, so the shift is undone even if
                // rq1.E throws.
                try {
                    rq1.E(scope, (yi) ref.m, packedValue, 0L, 0.0F, content, 0, 890);
                } finally {
                    ((r8) style.n.n).L(-offX, -offY);
                }
                return unit;
            }
            case 1: {
                ChatStreamer streamer = (ChatStreamer) sourceA;
                String configA = (String) sourceB;
                String configB = (String) sourceC;
                String key = (String) receiver;
                // The key goes to streamer.f.n first, then a ConfigPending with both strings and
                // packedRange is put into streamer.p under the same key.
                streamer.f.n(key, (String) d45.X.n);
                streamer.p.put(key, new ConfigPending(configA, configB, packedRange));
                return unit;
            }
            case 2: {
                SessionMessagesViewModel viewModel = (SessionMessagesViewModel) sourceA;
                java.lang.String s = (java.lang.String) sourceB;
                PendingSend pending = (PendingSend) sourceC;
                long packedValue = this.packedRange;
                viewModel.queueInterrupt((java.lang.String) receiver, s, pending, packedValue);
                return unit;
            }
            case 3: {
                float[] out = (float[]) sourceA;
                uy4 arrayStart = (uy4) sourceB;
                ty4 yOffset = (ty4) sourceC;
                qb4 line = (qb4) receiver;
                int start = line.b;
                nj layoutInfo = line.a;
                int end = line.c;
                // Clips the line's b..c span to the packed range, taking the larger start and the
                // smaller end; e.g. a line spanning 10..20 with a range of 15..30 gives 15..20.
                int startOffset = start > w76.g(packedRange) ? line.b : w76.g(packedRange);
                int endOffset = end >= w76.f(packedRange) ? w76.f(packedRange) : end;
                // line.d converts both ends before they are packed, and the checks below test
                // these converted values against the Layout's text length.
                long range = xm3.l(line.d(startOffset), line.d(endOffset));
                int arrayIdx = arrayStart.m;
                j76 textLayout = layoutInfo.d;
                int rangeStart = w76.g(range);
                int rangeEnd = w76.f(range);
                Layout layout = textLayout.f;
                int textLength = layout.getText().length();
                // sp2.a is called when an end lies outside the text, the range is empty or
                // reversed, or fewer than four slots per character remain after arrayStart.m.
                if (rangeStart < 0) sp2.a("startOffset must be > 0");
                if (rangeStart >= textLength) sp2.a("startOffset must be less than text length");
                if (rangeEnd <= rangeStart) sp2.a("endOffset must be greater than startOffset");
                if (rangeEnd > textLength) sp2.a("endOffset must be smaller or equal to text length");
                int segLen = (rangeEnd - rangeStart) * 4;
                if (out.length - arrayIdx < segLen) sp2.a("array.size - arrayStart must be greater or equal than (endOffset - startOffset) * 4");
                int firstLine = textLayout.g(rangeStart);
                int lastLine = textLayout.g(rangeEnd - 1);
                ni2 helper = new ni2(textLayout);
                if (firstLine <= lastLine) {
                    while (true) {
                        int lineStart = layout.getLineStart(firstLine);
                        int lineEnd = textLayout.f(firstLine);
                        int from = java.lang.Math.max(rangeStart, lineStart);
                        int to = java.lang.Math.min(rangeEnd, lineEnd);
                        float top = textLayout.i(firstLine);
                        float bottom = textLayout.e(firstLine);
                        int dirFlag;
                        // getParagraphDirection returns 1 for a left-to-right paragraph, so
                        // dirFlag is 1 there and 0 for right-to-left.
                        if (layout.getParagraphDirection(firstLine) == 1) {
                            dirFlag = 1;
                        } else {
                            dirFlag = 0;
                        }
                        for (; from < to; from++) {
                            boolean isRtl = layout.isRtlCharAt(from);
                            float startX, endX;
                            // For a right-to-left character, startX comes from offset from+1 and
                            // endX from offset from; otherwise it is the reverse. The last
                            // helper.a argument is true exactly when the character's direction
                            // matches its paragraph's.
                            if (dirFlag != 0 && !isRtl) {
                                startX = helper.a(from, false, false, true);
                                endX = helper.a(from + 1, true, true, true);
                            } else if (dirFlag != 0 && isRtl) {
                                endX = helper.a(from, false, false, false);
                                startX = helper.a(from + 1, true, true, false);
                            } else if (dirFlag == 0 && isRtl) {
                                endX = helper.a(from, false, false, true);
                                startX = helper.a(from + 1, true, true, true);
                            } else {
                                startX = helper.a(from, false, false, false);
                                endX = helper.a(from + 1, true, true, false);
                            }
                            // Each character fills four slots in the order startX, top, endX,
                            // bottom, before yOffset.m is added below.
                            out[arrayIdx] = startX;
                            out[arrayIdx + 1] = top;
                            out[arrayIdx + 2] = endX;
                            out[arrayIdx + 3] = bottom;
                            arrayIdx += 4;
                        }
                        if (firstLine == lastLine) break;
                        firstLine++;
                    }
                }
                int arrayStartValue = arrayStart.m;
                // Shifts the top and bottom of each written rectangle by yOffset.m; e.g.
                // arrayStart.m 8 and w76.e(range) 3 give arrayEnd 20, adjusting slots 9, 11, 13,
                // 15, 17 and 19.
                int arrayEnd = w76.e(range) * 4 + arrayStartValue;
                for (int k = arrayStart.m; k < arrayEnd; k += 4) {
                    int yIdx = k + 1;
                    float yValue = out[yIdx];
                    float carry = yOffset.m;
                    out[yIdx] = yValue + carry;
                    out[k + 3] += carry;
                }
                // Advances the shared index and adds layoutInfo.f to the shared offset, so the
                // next call writes after this line with that offset included.
                arrayStart.m = arrayEnd;
                yOffset.m += layoutInfo.f;
                return unit;
            }
            default: {
                g32 anim = (g32) sourceA;
                ft5 floatState = (ft5) sourceB;
                sj path = (sj) sourceC;
                rq1 drawScope = (rq1) receiver;
                float progress = anim.a();
                // Progress at or below 0.4 gives 0, and progress of 1 or more gives 1, since min
                // caps it at 1 before 0.4 is subtracted and the 5/3 factor stretches the remaining
                // 0.6.
                float scaled = java.lang.Math.max(java.lang.Math.min(1.0F, progress) - 0.4F, 0.0F) * 5.0F / 3.0F;
                float clamped = ji5.v(java.lang.Math.abs(progress) - 1.0F, 0.0F, 2.0F);
                // e.g. progress 1, with scaled 1 and a v result of 0, gives rotation (0.4 - 0.25)
                // * 0.5 = 0.075, startAngle 27 and sweep 315.
                float rotation = (0.4F * scaled + -0.25F + (clamped - (float) java.lang.Math.pow(clamped, 2.0) / 4.0F)) * 0.5F;
                float startAngle = rotation * 360.0F;
                float sweep = (0.8F * scaled + rotation) * 360.0F;
                float alpha = java.lang.Math.min(1.0F, scaled);
                qs qsArc = new qs(rotation, startAngle, sweep, alpha);
                float floatValue = ((java.lang.Number) floatState.getValue()).floatValue();
                long packed = packedRange;
                long canvasSize = drawScope.E0();
                gj4 controller = drawScope.q0();
                // The value from C is handed back to StringResourceLoader.v in finally, so that
                // call runs even when drawing throws.
                long savedDuration = controller.C();
                controller.t().i();
                try {
                    ((r8) controller.n).I(rotation, canvasSize);
                    float inset = drawScope.k0(5.5F);
                    // Bounds form a square around the point unpacked from yo3.y, with the high
                    // half first and the low half second, and a half-width of k0(2.5)/2 plus
                    // k0(5.5).
                    float radius = drawScope.k0(2.5F) / 2.0F + inset;
                    long y = yo3.y(drawScope.h());
                    int low = (int) (y & 0xFFFFFFFFL), high;
                    ix4 bounds = new ix4(
                            java.lang.Float.intBitsToFloat(high = (int) (y >> 32)) - radius,
                            java.lang.Float.intBitsToFloat(low) - radius,
                            java.lang.Float.intBitsToFloat(high) + radius,
                            java.lang.Float.intBitsToFloat(low) + radius);
                    // The length passed is sweep - startAngle, which cancels rotation and leaves
                    // 0.8 * scaled * 360, e.g. 288 when scaled is 1.
                    rq1.K(drawScope, packed, startAngle, sweep - startAngle, bounds.f(), bounds.e(), floatValue,
                            new lv5(drawScope.k0(2.5F), 0.0F, 0, 0, null, 26), 768);
                    xq3.v(drawScope, path, bounds, packed, floatValue, qsArc);
                } finally {
                    StringResourceLoader.v(controller, savedDuration);
                }
                return unit;
            }
        }
    }
}

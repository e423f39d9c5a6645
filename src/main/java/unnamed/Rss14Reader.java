/*
 * Decodes the two-half RSS-14 barcode one image row at a time. Each decodeRow call looks for one
 * half scanning the row forwards and for the other on the reversed row. Each half found is kept in
 * one of two lists with a sighting count. A half is built by finding a four-run guard, extending
 * it to one of nine finder shapes, then decoding the outside and inside data characters next to
 * it. A 14-digit result is returned only when a left and a right half each have a count above 1
 * and their checksum matches their finder values, so the lists persist across calls until reset
 * clears them.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.oned.OneDReader;
import com.google.zxing.oned.rss.AbstractRSSReader;
import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;
import com.google.zxing.oned.rss.RSSUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class Rss14Reader extends AbstractRSSReader {
    /**
     * Tables indexed by group number. The OUTSIDE ones have five groups for the 16-module outside
     * character and the INSIDE ones four groups for the 15-module inside character.
     * decodeDataCharacter takes the widest-element limit, the subset multiplier and the base sum
     * for the group it selects.
     */
    public static final int[] OUTSIDE_EVEN_TOTAL_SUBSET = {1, 10, 34, 70, 126};
    public static final int[] INSIDE_ODD_TOTAL_SUBSET = {4, 20, 48, 81};
    /**
     * Each GSUM entry is added to every value decoded in its group, so a group's values start at
     * that offset.
     */
    public static final int[] OUTSIDE_GSUM = {0, 161, 961, 2015, 2715};
    public static final int[] INSIDE_GSUM = {0, 336, 1036, 1516};
    public static final int[] OUTSIDE_ODD_WIDEST = {8, 6, 4, 3, 1};
    public static final int[] INSIDE_ODD_WIDEST = {2, 4, 6, 8};
    /**
     * Nine four-element finder shapes, each adding up to 14 modules. The index of the shape
     * matched, 0 to 8, becomes the finder value used in the pair checksum.
     */
    public static final int[][] FINDER_PATTERNS = {new int[]{3, 8, 2, 1}, new int[]{3, 5, 5, 1}, new int[]{3, 3, 7, 1}, new int[]{3, 1, 9, 1}, new int[]{2, 7, 4, 1}, new int[]{2, 5, 6, 1}, new int[]{2, 3, 8, 1}, new int[]{1, 5, 7, 1}, new int[]{1, 3, 9, 1}};
    /**
     * Halves found scanning the row forwards. They are kept across rows until reset.
     */
    public final ArrayList<CandidatePair> leftPairs = new ArrayList<>();

    /**
     * Halves found on the reversed row.
     */
    public final ArrayList<CandidatePair> rightPairs = new ArrayList<>();

    /**
     * A null half is ignored. A half whose value equals an existing entry only increments that
     * entry's count. Any other half is appended. Matching uses the value alone, so the entry keeps
     * the finder pattern from its first sighting.
     */
    public static void addPairIfAbsent(ArrayList arrayList, CandidatePair candidatePair) {
        boolean found;
        if (candidatePair == null) {
            return;
        }
        Iterator it = arrayList.iterator();
        while (true) {
            if (it.hasNext()) {
                CandidatePair candidatePair2 = (CandidatePair) it.next();
                if (candidatePair2.getValue() == candidatePair.getValue()) {
                    candidatePair2.count++;
                    found = true;
                    break;
                }
            } else {
                found = false;
                break;
            }
        }
        if (found) {
            return;
        }
        arrayList.add(candidatePair);
    }

    @Override
    public final Result decodeRow(int i, BitArray bitArray, Map map) throws NotFoundException {
        ArrayList leftList = this.leftPairs;
        CandidatePair leftFound = findPair(bitArray, false, i, map);
        addPairIfAbsent(leftList, leftFound);
        // The row is reversed for the right-half search and reversed back afterwards, so the
        // caller's BitArray ends in its original order.
        bitArray.reverse();
        ArrayList rightList = this.rightPairs;
        CandidatePair rightFound = findPair(bitArray, true, i, map);
        addPairIfAbsent(rightList, rightFound);
        bitArray.reverse();
        // Each left half with a count above 1 is tried against each right half with a count above
        // 1, in list order. The first combination whose checksum matches is returned.
        int size = leftList.size();
        for (int i3 = 0; i3 < size; i3++) {
            CandidatePair candidatePair = (CandidatePair) leftList.get(i3);
            if (candidatePair.count > 1) {
                FinderPattern finderPattern = candidatePair.finderPattern;
                int rightSize = rightList.size();
                for (int i4 = 0; i4 < rightSize; i4++) {
                    CandidatePair candidatePair2 = (CandidatePair) rightList.get(i4);
                    if (candidatePair2.count > 1) {
                        FinderPattern finderPattern2 = candidatePair2.finderPattern;
                        // The right half's checksum portion is weighted by 16 and added to the
                        // left's, then reduced mod 79 and compared with a value derived from the
                        // two finder indices.
                        int checkValue = ((candidatePair2.getChecksumPortion() * 16) + candidatePair.getChecksumPortion()) % 79;
                        // Nine finder shapes give 81 combinations. Lowering values above 72 and
                        // above 8 maps them onto 0 to 78. For example, finders 2 and 3 give 21,
                        // lowered to 20. Finders 8 and 8 give 80, lowered twice to 78.
                        int targetCheckValue = (finderPattern.getValue() * 9) + finderPattern2.getValue();
                        if (targetCheckValue > 72) {
                            targetCheckValue--;
                        }
                        if (targetCheckValue > 8) {
                            targetCheckValue--;
                        }
                        if (checkValue == targetCheckValue) {
                            // The left value times 4537077 plus the right value is written in
                            // decimal. It is left-padded to 13 digits, for example 12345 becomes
                            // 0000000012345.
                            String string = String.valueOf(candidatePair.getValue() * 4537077L + candidatePair2.getValue());
                            StringBuilder sb = new StringBuilder(14);
                            for (int length = 13 - string.length(); length > 0; length--) {
                                sb.append('0');
                            }
                            sb.append(string);
                            // Check digit over the 13 zero-padded digits, even positions weighted by 3.
                            int checkSum = 0;
                            for (int i8 = 0; i8 < 13; i8++) {
                                int digit = sb.charAt(i8) - '0';
                                if ((i8 & 1) == 0) {
                                    digit *= 3;
                                }
                                checkSum += digit;
                            }
                            // For example, a sum of 47 gives 10 - 7 = 3. A sum ending in 0 gives
                            // 10, which is written as 0.
                            int checkDigit = 10 - (checkSum % 10);
                            sb.append(checkDigit == 10 ? 0 : checkDigit);
                            ResultPoint[] resultPointArr = finderPattern.getResultPoints();
                            ResultPoint[] resultPointArr2 = finderPattern2.getResultPoints();
                            // The result points are the two ends of the left finder pattern
                            // followed by the two ends of the right one.
                            return new Result(sb.toString(), null, new ResultPoint[]{resultPointArr[0], resultPointArr[1], resultPointArr2[0], resultPointArr2[1]}, BarcodeFormat.RSS_14);
                        }
                    }
                }
            }
        }
        // Reached when no qualifying pair matches. The stored halves stay in the lists for the
        // next row.
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * z selects the outside character, 16 modules wide, or the inside one, 15 modules. Inside
     * counters are recorded forwards from the pattern end and then swapped into reverse order.
     */
    public final DataCharacter decodeDataCharacter(BitArray bitArray, FinderPattern finderPattern, boolean z) throws NotFoundException {
        int[] counters = getDataCharacterCounters();
        // The counter array is shared scratch from the base class, so it is zeroed before each
        // recording.
        Arrays.fill(counters, 0);
        int[] startEnd = finderPattern.getStartEnd();
        if (z) {
            // The outside character is read backwards from the finder pattern's start. The inside
            // character is read forwards from its end.
            OneDReader.recordPatternInReverse(bitArray, startEnd[0], counters);
        } else {
            OneDReader.recordPattern(bitArray, startEnd[1], counters);
            int length = counters.length - 1;
            int i = 0;
            while (i < length) {
                int swap = counters[i];
                counters[i] = counters[length];
                counters[length] = swap;
                i++;
                length--;
            }
        }
        int numModules = z ? 16 : 15;
        // Estimated pixels per module: total pixels over the character's module count. For
        // example, 64 pixels over 16 modules gives 4.0.
        float elementWidth = (float) MathUtils.sum(counters) / numModules;
        float[] evenRoundingErrors = getEvenRoundingErrors();
        float[] oddRoundingErrors = getOddRoundingErrors();
        int[] evenCounts = getEvenCounts();
        int[] oddCounts = getOddCounts();
        for (int i3 = 0; i3 < counters.length; i3++) {
            float value = counters[i3] / elementWidth;
            // Rounds each element to whole modules, clamped to 1 to 8. For example, 10 pixels at
            // 4.0 per module gives 2.5, which rounds to 3 with a rounding error of -0.5.
            int count = (int) (value + 0.5f);
            if (count <= 0) {
                count = 1;
            } else if (count > 8) {
                count = 8;
            }
            // Even indices fill the odd counts and odd indices fill the even counts, at half the
            // index. For example, index 5 goes to evenCounts[2].
            int offset = i3 / 2;
            if ((i3 & 1) == 0) {
                oddCounts[offset] = count;
                oddRoundingErrors[offset] = value - count;
            } else {
                evenCounts[offset] = count;
                evenRoundingErrors[offset] = value - count;
            }
        }
        int oddSum = MathUtils.sum(oddCounts);
        int evenSum = MathUtils.sum(evenCounts);
        boolean incrementOdd;
        boolean decrementOdd;
        boolean incrementEven;
        boolean decrementEven;
        // Each side's sum must stay in a fixed range. The outside character allows 4 to 12 for
        // both sides. The inside character allows 5 to 11 for odd and 4 to 10 for even. A sum out
        // of range is flagged for a one-module change.
        if (z) {
            incrementOdd = oddSum < 4;
            decrementOdd = oddSum > 12;
            incrementEven = evenSum < 4;
            decrementEven = evenSum > 12;
        } else {
            incrementOdd = oddSum < 5;
            decrementOdd = oddSum > 11;
            incrementEven = evenSum < 4;
            decrementEven = evenSum > 10;
        }
        // How many modules the rounded widths exceed the expected total by. Only -1, 0 and 1 can
        // be repaired; any other value throws.
        int mismatch = (oddSum + evenSum) - numModules;
        // A flag is true when that sum has the wrong parity. The outside odd sum must be even, the
        // inside odd sum must be odd, and the even sum must be even for both characters.
        boolean oddParityBad = (oddSum & 1) == (z ? 1 : 0);
        boolean evenParityBad = (evenSum & 1) == 1;
        // One module short: exactly one sum must have the wrong parity, and that sum gains a
        // module.
        if (mismatch == -1) {
            if (oddParityBad) {
                if (evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                incrementOdd = true;
            } else {
                if (!evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                incrementEven = true;
            }
        } else if (mismatch == 0) {
            if (oddParityBad) {
                if (!evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                if (oddSum < evenSum) {
                    incrementOdd = true;
                    decrementEven = true;
                } else {
                    decrementOdd = true;
                    incrementEven = true;
                }
            } else if (evenParityBad) {
                throw NotFoundException.getNotFoundInstance();
            }
        } else if (mismatch == 1) {
            if (oddParityBad) {
                if (evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                decrementOdd = true;
            } else {
                if (!evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                decrementEven = true;
            }
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
        // Increment and decrement flags on the same side cannot both be applied, so the read
        // fails. Otherwise the base class adjusts one element, chosen using the stored rounding
        // errors.
        if (incrementOdd) {
            if (decrementOdd) {
                throw NotFoundException.getNotFoundInstance();
            }
            AbstractRSSReader.increment(oddCounts, oddRoundingErrors);
        }
        if (decrementOdd) {
            AbstractRSSReader.decrement(oddCounts, oddRoundingErrors);
        }
        if (incrementEven) {
            if (decrementEven) {
                throw NotFoundException.getNotFoundInstance();
            }
            AbstractRSSReader.increment(evenCounts, evenRoundingErrors);
        }
        if (decrementEven) {
            AbstractRSSReader.decrement(evenCounts, evenRoundingErrors);
        }
        // Both sides are read as base-9 numbers from the last element down. For example, odd
        // counts {1,3,2,2} give ((2*9+2)*9+3)*9+1 = 1648.
        int oddChecksumPortion = 0;
        int oddCountSum = 0;
        for (int length3 = oddCounts.length - 1; length3 >= 0; length3--) {
            oddChecksumPortion = (oddChecksumPortion * 9) + oddCounts[length3];
            oddCountSum += oddCounts[length3];
        }
        int evenChecksumPortion = 0;
        int evenCountSum = 0;
        for (int length4 = evenCounts.length - 1; length4 >= 0; length4--) {
            evenChecksumPortion = (evenChecksumPortion * 9) + evenCounts[length4];
            evenCountSum += evenCounts[length4];
        }
        int checksumPortion = (evenChecksumPortion * 3) + oddChecksumPortion;
        if (z) {
            // The outside group comes from the odd sum: 12 gives 0, 10 gives 1, and so on down to
            // 4, which gives 4. An odd or out-of-range sum fails the read.
            if ((oddCountSum & 1) != 0 || oddCountSum > 12 || oddCountSum < 4) {
                throw NotFoundException.getNotFoundInstance();
            }
            int group = (12 - oddCountSum) / 2;
            int oddWidest = OUTSIDE_ODD_WIDEST[group];
            // Value = odd combination index times the group's even subset size, plus the even
            // combination index, plus the group base. The odd and even widest limits always add to
            // 9.
            return new DataCharacter((RSSUtils.getRSSvalue(oddCounts, oddWidest, false) * OUTSIDE_EVEN_TOTAL_SUBSET[group]) + RSSUtils.getRSSvalue(evenCounts, 9 - oddWidest, true) + OUTSIDE_GSUM[group], checksumPortion);
        }
        // The inside group comes from the even sum instead: 10 gives 0, down to 4, which gives 3.
        // Here the even index is the one multiplied by the subset size.
        if ((evenCountSum & 1) != 0 || evenCountSum > 10 || evenCountSum < 4) {
            throw NotFoundException.getNotFoundInstance();
        }
        int group = (10 - evenCountSum) / 2;
        int oddWidest = INSIDE_ODD_WIDEST[group];
        int oddValue = RSSUtils.getRSSvalue(oddCounts, oddWidest, true);
        int evenValue = RSSUtils.getRSSvalue(evenCounts, 9 - oddWidest, false);
        return new DataCharacter((evenValue * INSIDE_ODD_TOTAL_SUBSET[group]) + oddValue + INSIDE_GSUM[group], checksumPortion);
    }

    public final CandidatePair findPair(BitArray bitArray, boolean z, int i, Map map) {
        CandidatePair candidatePair;
        // A missing guard, no finder match or an undecodable character all throw
        // NotFoundException, which becomes null here. decodeRow then records nothing for that
        // side.
        try {
            int[] guardPattern = findGuardPattern(bitArray, z);
            FinderPattern finderPattern = decodeFinderPattern(bitArray, i, z, guardPattern);
            // The optional callback receives the finder pattern's centre on this row. For the
            // reversed scan, x is mirrored back to the original orientation. For example, start 10
            // and end 30 on a 100-wide row give 19.5, mirrored to 79.5.
            ResultPointCallback resultPointCallback = map == null ? null : (ResultPointCallback) map.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (resultPointCallback != null) {
                int[] startEnd = finderPattern.getStartEnd();
                float f = (startEnd[0] + startEnd[1]) - 1;
                float f2 = f / 2.0f;
                if (z) {
                    f2 = (bitArray.getSize() - 1) - f2;
                }
                resultPointCallback.foundPossibleResultPoint(new ResultPoint(f2, i));
            }
            DataCharacter outside = decodeDataCharacter(bitArray, finderPattern, true);
            DataCharacter inside = decodeDataCharacter(bitArray, finderPattern, false);
            // The outside value is weighted by 1597 and the inside checksum portion by 4. For
            // example, outside 2 and inside 5 give a value of 3199.
            candidatePair = new CandidatePair((outside.getValue() * 1597) + inside.getValue(), outside.getChecksumPortion() + (inside.getChecksumPortion() * 4), finderPattern);
        } catch (NotFoundException notFound) {
            candidatePair = null;
        }
        return candidatePair;
    }

    public final int[] findGuardPattern(BitArray bitArray, boolean z) throws NotFoundException {
        // These scratch counters are cleared because they still hold values from earlier searches.
        int[] counters = getDecodeFinderCounters();
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int width = bitArray.getSize();
        boolean isWhite = false;
        int x = 0;
        // Skips to the first white pixel when z is true, or the first black pixel otherwise, so
        // counting starts on the expected colour.
        while (x < width) {
            isWhite = !bitArray.get(x);
            if (z == isWhite) {
                break;
            }
            x++;
        }
        int counterPosition = 0;
        int patternStart = x;
        // Counts alternating runs into four slots. When the fourth run ends, the four are tested.
        // On a miss, the window slides by two runs and patternStart moves past the two dropped
        // widths, so the next test starts on the same colour.
        while (x < width) {
            if (bitArray.get(x) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == 3) {
                    if (AbstractRSSReader.isFinderPattern(counters)) {
                        // Returns the start of the first counted run and the first pixel after the
                        // fourth.
                        return new int[]{patternStart, x};
                    }
                    patternStart += counters[0] + counters[1];
                    counters[0] = counters[2];
                    counters[1] = counters[3];
                    counters[2] = 0;
                    counters[3] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
            x++;
        }
        throw NotFoundException.getNotFoundInstance();
    }

    public final FinderPattern decodeFinderPattern(BitArray bitArray, int i, boolean z, int[] iArr) throws NotFoundException {
        int end;
        int start;
        // The guard search only counted the finder's last four runs. This walks left from the
        // guard start over the run of the opposite colour that precedes it, to measure the
        // finder's first element.
        boolean firstIsBlack = bitArray.get(iArr[0]);
        int i3 = iArr[0] - 1;
        while (i3 >= 0 && firstIsBlack != bitArray.get(i3)) {
            i3--;
        }
        int firstElementStart = i3 + 1;
        int firstCounter = iArr[0] - firstElementStart;
        int[] counters = getDecodeFinderCounters();
        // Depends on findGuardPattern having just left its counters in the shared array. They move
        // one slot right, dropping the fourth guard run, and the newly measured run goes in front.
        System.arraycopy(counters, 0, counters, 1, counters.length - 1);
        counters[0] = firstCounter;
        int value = 0;
        while (true) {
            int[][] patterns = FINDER_PATTERNS;
            if (value < patterns.length) {
                // Each element may deviate by up to 0.45 of its expected width. The first shape
                // with a total variance under 0.2 is taken.
                if (OneDReader.patternMatchVariance(counters, patterns[value], 0.45f) < 0.2f) {
                    int patternEnd = iArr[1];
                    // For the reversed scan, start and end are mirrored into original-row
                    // coordinates. The stored startEnd array stays in scan coordinates, which
                    // decodeDataCharacter uses while the row is still reversed. For example, on a
                    // 100-wide row, first element 10 and end 30 become start 89 and end 69.
                    if (z) {
                        end = (bitArray.getSize() - 1) - patternEnd;
                        start = (bitArray.getSize() - 1) - firstElementStart;
                    } else {
                        start = firstElementStart;
                        end = patternEnd;
                    }
                    return new FinderPattern(value, new int[]{firstElementStart, patternEnd}, start, end, i);
                }
                value++;
            } else {
                throw NotFoundException.getNotFoundInstance();
            }
        }
    }

    @Override
    public final void reset() {
        // Drops every half collected across rows, so sightings from earlier rows can no longer be
        // paired.
        this.leftPairs.clear();
        this.rightPairs.clear();
    }
}

package unnamed;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

/**
 * Stand-in for zxing's com.google.zxing.oned.rss.Pair, which is package-private there: a data
 * character read next to a finder pattern, with the number of times rows found it again.
 */
public final class CandidatePair extends DataCharacter {
    public final FinderPattern finderPattern;
    public int count;

    public CandidatePair(int value, int checksumPortion, FinderPattern finderPattern) {
        super(value, checksumPortion);
        this.finderPattern = finderPattern;
    }
}

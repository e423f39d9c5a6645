/*
 * Guava predicate whose mode picks the test: map entries pass when their key is non-null, strings
 * pass when they are non-null, and any other mode accepts only ID3 internal frames whose domain is
 * com.apple.iTunes and whose description is iTunSMPB.
 */
package unnamed;

import androidx.media3.extractor.metadata.id3.InternalFrame;
import com.google.common.base.Predicate;

import java.util.Map;

public final class NonNullPredicate implements Predicate {
    public final int mode;

    public NonNullPredicate(int i) {
        this.mode = i;
    }

    @Override
    public final boolean apply(Object obj) {
        int i = this.mode;
        boolean z = false;
        switch (i) {
            case 0:
                if (((Map.Entry) obj).getKey() == null) {
                    return false;
                }
                return true;
            case 1:
                if (((String) obj) != null) {
                    z = true;
                }
                return z;
            default:
                InternalFrame tagEntry = (InternalFrame) obj;
                // Both fields are compared exactly, so any difference in case or spacing rejects
                // the frame.
                if (tagEntry.domain.equals("com.apple.iTunes") && tagEntry.description.equals("iTunSMPB")) {
                    z = true;
                }
                return z;
        }
    }
}

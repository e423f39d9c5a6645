/*
 * Contract for searching an extractor input for a timestamp around a given byte position.
 */
package unnamed;

import androidx.media3.extractor.BinarySearchSeeker.TimestampSearchResult;
import androidx.media3.extractor.ExtractorInput;

public interface FrameSeeker {
    TimestampSearchResult seek(ExtractorInput target, long position);
}

/*
 * Groups TrueHD samples before writing their metadata: sniffHeader peeks ten bytes and sets
 * headerFound when they match the sync pattern, and after that queueSample folds consecutive
 * samples into one pending entry, written to the TrackOutput once 16 have gathered or when
 * flushSamples is called. Until a header is found queueSample counts nothing.
 */
package unnamed;

import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.TrackOutput;
import java.io.IOException;

public final class TrueHdSampleQueue {
  public final byte[] headerBuffer = new byte[10];

  public boolean headerFound;
  public int sampleCount;
  public long timeUs;
  public int sampleFlags;
  public int sampleSize;
  public int sampleOffset;

  public void queueSample(
      TrackOutput output,
      long startOffsetUs,
      int flags,
      int size,
      int offset,
      TrackOutput.CryptoData tmpBuffer) {
    Assertions.checkState(
        sampleOffset <= offset + size,
        "TrueHD chunk samples must be contiguous in the sample queue.");
    if (!headerFound) {
      return;
    }
    // The post-increment tests the old count, so only the first sample of a group sets the time
    // and flags and resets the size; later ones add size and move the offset.
    if (sampleCount++ == 0) {
      timeUs = startOffsetUs;
      sampleFlags = flags;
      sampleSize = 0;
    }
    sampleSize += size;
    sampleOffset = offset;

    // Sixteen samples of 100 bytes each give one entry of size 1600 with the first sample's time
    // and flags, after which the count restarts at zero.
    if (sampleCount >= 16) {
      flushSamples(output, tmpBuffer);
    }
  }

  public void flushSamples(TrackOutput output, TrackOutput.CryptoData tmpBuffer) {
    if (sampleCount > 0) {
      output.sampleMetadata(timeUs, sampleFlags, sampleSize, sampleOffset, tmpBuffer);
      sampleCount = 0;
    }
  }

  public void sniffHeader(ExtractorInput input) throws IOException {
    if (headerFound) {
      return;
    }
    input.peekFully(headerBuffer, 0, 10);
    // Resetting the peek position leaves the ten bytes unread for the caller.
    input.resetPeekPosition();
    // Bytes 4 to 6 must be F8 72 6F and byte 7 must be BA or BB.
    if (headerBuffer[4] != (byte) 0xF8
        || headerBuffer[5] != 0x72
        || headerBuffer[6] != 0x6F
        || (headerBuffer[7] & 0xFE) != 0xBA) {
      return;
    }
    // With BB at byte 7 the rate nibble is read from byte 9, otherwise from byte 8.
    boolean isIat = (headerBuffer[7] & 0xFF) == 0xBB;
    int sizeIndex = isIat ? 9 : 8;
    // The byte is sign-extended before the shift but the mask keeps three bits, so 0xC0 gives -64
    // >> 4 = -4, then -4 & 7 = 4, and 40 << 4 is 640.
    int samplingRateIndex = headerBuffer[sizeIndex] >> 4 & 0x07;
    headerFound = 40 << samplingRateIndex != 0;
  }
}

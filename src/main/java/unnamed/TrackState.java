/*
 * Holds per-track extraction state for an MP4 track: its track data, sample table, output, current
 * format and sample index, plus flags derived once from the track's format.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.mp4.Track;
import androidx.media3.extractor.mp4.TrackSampleTable;

import java.util.Objects;

public final class TrackState {
  public final Track trackInfo;
  public final TrackSampleTable trackSink;
  public Format format;
  public int sampleIndex;
  public final boolean isVideo;
  public final boolean hasClosedCaptions;
  public final TrackOutput trackOutput;
  public final TrueHdSampleQueue trueHdParser;

  public TrackState(Track trackInfo, TrackSampleTable trackSink, TrackOutput trackOutput) {
    this.trackInfo = trackInfo;
    this.trackSink = trackSink;
    this.trackOutput = trackOutput;
    int trackType = trackInfo.type;
    Format trackFormat = trackInfo.format;
    // Type 2 is the media3 video track type.
    isVideo = trackType == 2;
    hasClosedCaptions = Objects.equals(trackFormat.sampleMimeType, "application/x-itut-t35");
    // Only TrueHD audio gets a sample queue; for every other MIME type the field is null.
    trueHdParser =
        "audio/true-hd".equals(trackFormat.sampleMimeType) ? new TrueHdSampleQueue() : null;
  }
}

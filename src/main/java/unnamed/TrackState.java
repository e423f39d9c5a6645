package unnamed;

import java.util.Objects;

public final class TrackState {
  public final TrackInfo trackInfo;
  public final TrackSink trackSink;
  public TrackFormat format;
  public int sampleIndex;
  public final boolean isVideo;
  public final boolean hasClosedCaptions;
  public final SampleOutput trackOutput;
  public final TrueHdSampleQueue trueHdParser;

  public TrackState(TrackInfo trackInfo, TrackSink trackSink, SampleOutput trackOutput) {
    this.trackInfo = trackInfo;
    this.trackSink = trackSink;
    this.trackOutput = trackOutput;
    int trackType = trackInfo.type;
    TrackFormat trackFormat = trackInfo.format;
    isVideo = trackType == 2;
    // Objects.equals tolerates a null sampleMimeType. Both flags are fixed at construction.
    hasClosedCaptions = Objects.equals(trackFormat.sampleMimeType, "application/x-itut-t35");
    // Null for every MIME type except audio/true-hd, so callers must check before use.
    trueHdParser =
        "audio/true-hd".equals(trackFormat.sampleMimeType) ? new TrueHdSampleQueue() : null;
  }
}

/*
 * Drives a Stretcher through the audio-processor lifecycle. configure records the formats and
 * flush builds or resets the Stretcher from them. queueInput copies PCM bytes in and runs the
 * Stretcher, and getOutput drains finished frames into a reusable direct buffer. queueEndOfStream
 * pads with silence and trims to the expected length. Input and output byte counters let
 * adjustOffset map positions between the two streams. Only flush creates the Stretcher, so flush
 * must follow configure before input is queued.
 */
package unnamed;

import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Audio processor that changes playback speed and pitch and can resample to
 * another output sample rate.
 */
public final class SpeedPitchAudioProcessor implements AudioProcessorApi {
    public int outputSampleRate;
    public float speed;
    public float pitch;
    public AudioFormat inputFormat;
    public AudioFormat outputFormat;
    public AudioFormat activeInputFormat;
    public AudioFormat activeOutputFormat;
    public boolean inputConfigured;
    public Stretcher stretcher;
    public ByteBuffer scratchBuffer;
    public ByteBuffer outputBuffer;
    public long inputBytes;
    public long outputBytes;
    public boolean ended;

    public SpeedPitchAudioProcessor() {
        reset();
    }

    @Override
    public final boolean isActive() {
        // Active only once a format is configured and speed or pitch differs from 1 by at least
        // 0.0001, or the sample rates differ. For example, speed 1.00005 with equal rates is
        // treated as a pass-through.
        return outputFormat.sampleRate != -1 && (!(Math.abs(speed - 1.0F) < 0.0001F) || !(Math.abs(pitch - 1.0F) < 0.0001F) || outputFormat.sampleRate != inputFormat.sampleRate);
    }

    @Override
    public final boolean isEnded() {
        // Ended means end of stream was queued and no output frames remain in the Stretcher to be
        // read.
        if (ended) {
            Stretcher stretcher = this.stretcher;
            if (stretcher != null) {
                Checks.checkState(stretcher.outputFrames >= 0);
                int outputSamples = stretcher.outputFrames * stretcher.channelCount;
                if (stretcher.samples.bytesPerSample() * outputSamples != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final ByteBuffer getOutput() {
        Stretcher stretcher = this.stretcher;
        if (stretcher != null) {
            SampleBuffer samples = stretcher.samples;
            int channelCount = stretcher.channelCount;
            int outputFrames = stretcher.outputFrames;
            Checks.checkState(outputFrames >= 0);
            int outputSamples = stretcher.outputFrames * channelCount;
            int outputByteCount = samples.bytesPerSample() * outputSamples;
            if (outputByteCount > 0) {
                // The scratch buffer grows to fit the pending output and is otherwise reused. The
                // returned buffer is therefore only valid until the next call.
                if (this.scratchBuffer.capacity() < outputByteCount) {
                    this.scratchBuffer = ByteBuffer.allocateDirect(outputByteCount).order(ByteOrder.nativeOrder());
                } else {
                    ((Buffer) this.scratchBuffer).clear();
                }
                ByteBuffer target = this.scratchBuffer;
                Checks.checkState(stretcher.outputFrames >= 0);
                // Writes the smaller of what fits and what is pending. For example, 4096 bytes of
                // 16-bit stereo, at 4 bytes a frame, hold 1024 frames.
                int frames = Math.min(target.remaining() / (samples.bytesPerSample() * channelCount), stretcher.outputFrames);
                samples.writeTo(frames, target);
                stretcher.outputFrames -= frames;
                // Move the frames that did not fit to the start of the sample array.
                System.arraycopy(samples.data(), frames * channelCount, samples.data(), 0, stretcher.outputFrames * channelCount);
                ((Buffer) this.scratchBuffer).flip();
                // Adds the full pending byte count computed above, which adjustOffset later uses
                // for position scaling.
                outputBytes += (long) outputByteCount;
                this.outputBuffer = this.scratchBuffer;
            }
        }
        ByteBuffer outputBuffer = this.outputBuffer;
        // Each output buffer is handed out once; later calls return the empty buffer until new
        // frames arrive.
        this.outputBuffer = AudioProcessorApi.NATIVE_EMPTY_BUFFER;
        return outputBuffer;
    }

    @Override
    public final void flush(AudioProcessorContext context) {
        if (isActive()) {
            AudioFormat inputFormat = this.inputFormat;
            activeInputFormat = inputFormat;
            AudioFormat outputFormat = activeOutputFormat = this.outputFormat;
            // After configure the Stretcher is rebuilt with the new formats. Otherwise the
            // existing one keeps its settings and has its counters and samples cleared.
            if (inputConfigured) {
                // Encoding 4 is float PCM.
                this.stretcher = new Stretcher(inputFormat.sampleRate, inputFormat.channelCount, speed, pitch, outputFormat.sampleRate, inputFormat.encoding == 4);
            } else {
                Stretcher stretcher = this.stretcher;
                if (stretcher != null) {
                    stretcher.inputFrames = 0;
                    stretcher.outputFrames = 0;
                    stretcher.pitchFrames = 0;
                    stretcher.oldRatePosition = 0;
                    stretcher.newRatePosition = 0;
                    stretcher.pendingCopyFrames = 0;
                    stretcher.previousPeriod = 0;
                    stretcher.frameRemainder = 0.0;
                    stretcher.samples.flush();
                }
            }
        }
        // Output and counters are cleared on every flush, even when the processor is inactive.
        outputBuffer = AudioProcessorApi.NATIVE_EMPTY_BUFFER;
        inputBytes = 0L;
        outputBytes = 0L;
        ended = false;
    }

    @Override
    public final void queueInput(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            return;
        }
        Stretcher stretcher = this.stretcher;
        stretcher.getClass();
        int remaining = buffer.remaining();
        inputBytes += (long) remaining;
        int byteCount = buffer.remaining();
        int channelCount = stretcher.channelCount;
        SampleBuffer samples = stretcher.samples;
        // Converts the byte count to whole frames. For example, 1000 bytes of 16-bit stereo give
        // 250 frames.
        int frames = byteCount / (samples.bytesPerSample() * channelCount);
        samples.ensureFrames(frames);
        samples.readFrom(byteCount, buffer);
        stretcher.inputFrames += frames;
        stretcher.process();
    }

    @Override
    public final AudioFormat configure(AudioFormat inputFormat) throws UnhandledFormatException {
        int encoding = inputFormat.encoding;
        // Only 16-bit (2) and float (4) PCM are handled.
        if (encoding != 2 && encoding != 4) {
            throw new UnhandledFormatException(inputFormat);
        }
        int outputSampleRate = this.outputSampleRate;
        // An outputSampleRate of -1 keeps the input rate. For example, 44100 Hz input with 48000
        // set gives a 48000 Hz output format with the same channels and encoding.
        int sampleRate = outputSampleRate == -1 ? inputFormat.sampleRate : outputSampleRate;
        this.inputFormat = inputFormat;
        AudioFormat outputFormat = this.outputFormat = new AudioFormat(sampleRate, inputFormat.channelCount, encoding);
        this.inputConfigured = true;
        return outputFormat;
    }

    @Override
    public final void queueEndOfStream() {
        Stretcher stretcher = this.stretcher;
        if (stretcher != null) {
            int inputFrames = stretcher.inputFrames;
            float speed = stretcher.speed;
            float pitch = stretcher.pitch;
            double scaledRate = stretcher.rate * pitch;
            int pendingCopyFrames = stretcher.pendingCopyFrames;
            // Estimates the final output length before padding. Unprocessed frames are scaled by
            // pitch/speed, then copy, remainder and pitch frames are added, and the sum is divided
            // by rate·pitch and rounded. For example, 1000 frames at speed 2, pitch 1 and rate 1
            // give (500 + 0.5) → 500 more frames.
            int expectedOutputFrames = stretcher.outputFrames + (int) (((double) (inputFrames - pendingCopyFrames) / (speed / pitch) + pendingCopyFrames + stretcher.frameRemainder + stretcher.pitchFrames) / scaledRate + 0.5);
            stretcher.frameRemainder = 0.0;
            SampleBuffer samples = stretcher.samples;
            // Pad with silence so the remaining input gets processed.
            int padFrames = stretcher.maxRequiredFrames * 2;
            samples.ensureFrames(padFrames + inputFrames);
            samples.fillSilence(inputFrames * stretcher.channelCount, padFrames);
            stretcher.inputFrames = padFrames + stretcher.inputFrames;
            stretcher.process();
            // The silence padding can produce extra frames, so output is cut back to the estimate
            // and never drops below zero.
            if (stretcher.outputFrames > expectedOutputFrames) {
                stretcher.outputFrames = Math.max(expectedOutputFrames, 0);
            }
            stretcher.inputFrames = 0;
            stretcher.pendingCopyFrames = 0;
            stretcher.pitchFrames = 0;
        }
        this.ended = true;
    }

    @Override
    public final long adjustOffset(long position) {
        // Until 1024 output bytes exist, position is simply divided by speed; for example, 1000 at
        // speed 2 gives 500.
        if (this.outputBytes >= 1024L) {
            // Output has started: scale by the input consumed so far against the output produced.
            long inputBytes = this.inputBytes;
            Stretcher stretcher = this.stretcher;
            stretcher.getClass();
            int pendingSamples = stretcher.inputFrames * stretcher.channelCount;
            // Input still waiting in the Stretcher is subtracted, so only consumed bytes enter the
            // ratio.
            long processedInputBytes = inputBytes - stretcher.samples.bytesPerSample() * pendingSamples;
            int outputRate = activeOutputFormat.sampleRate;
            int inputRate = activeInputFormat.sampleRate;
            long outputBytes = this.outputBytes;
            if (outputRate == inputRate) {
                return TimeUtil.scaleLargeValue(position, outputBytes, processedInputBytes, RoundingMode.DOWN);
            }
            // With different sample rates, each byte count is weighted by the other stream's rate
            // before scaling, rounding down.
            return TimeUtil.scaleLargeValue(position, outputBytes * inputRate, processedInputBytes * outputRate, RoundingMode.DOWN);
        }
        return (long) ((double) position / this.speed);
    }

    @Override
    public final void reset() {
        speed = 1.0F;
        pitch = 1.0F;
        AudioFormat notSet = AudioFormat.NOT_SET;
        this.inputFormat = notSet;
        outputFormat = notSet;
        activeInputFormat = notSet;
        activeOutputFormat = notSet;
        outputBuffer = scratchBuffer = AudioProcessorApi.NATIVE_EMPTY_BUFFER;
        // -1 marks no fixed output rate, so configure keeps the input rate.
        outputSampleRate = -1;
        inputConfigured = false;
        stretcher = null;
        inputBytes = 0L;
        outputBytes = 0L;
        ended = false;
    }
}

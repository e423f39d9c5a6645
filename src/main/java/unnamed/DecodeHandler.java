/*
 * Handles messages in one of two ways, chosen by `mode`. In mode 0 it forwards message `what == 1`
 * to a completion listener. Otherwise the payload is a decode manager, and a decode message drives
 * a fixed pipeline. The pipeline rotates the frame's luminance bytes, crops them to the manager's
 * crop rectangle, runs the barcode reader, and reports the outcome to the manager's result
 * handler. It then sends candidate points, mapped back into frame coordinates. Every decode and
 * every preview-failed message ends by posting a `PreviewCallbackRunnable` on the connection's
 * retry handler.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import online.turkservis.aiturk.mobil.R;

public final class DecodeHandler implements Handler.Callback {
    public final Object payload;
    public final int mode;

    public DecodeHandler(Object payload, int mode) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final boolean handleMessage(Message message) {

        // Mode 0 is the completion-listener mode; any other value treats the payload as a
        // `DecodeManager`.
        switch (this.mode) {
            case 0:
                // Returning false tells the `Handler` this callback did not consume the message,
                // so the handler's own `handleMessage` still runs for other `what` values.
                if (message.what != 1) {
                    return false;
                } else {
                    ((CompletionListener) this.payload).onComplete();
                    return true;
                }
            default:
                DecodeManager decodeManager = (DecodeManager) this.payload;
                ChatEventEmitter chatEventEmitter = decodeManager.emitter;
                ConnectionState connectionState = decodeManager.connection;
                if (message.what == R.id.zxing_decode) {
                    DecodeRequest decodeRequest = (DecodeRequest) message.obj;
                    Handler handler = decodeManager.resultHandler;
                    long startTime = System.currentTimeMillis();
                    // The crop rectangle is read from the manager at decode time and stored on the
                    // request, so point mapping later uses the same rectangle the crop used.
                    decodeRequest.cropRect = decodeManager.cropRect;
                    YuvFrame frame = decodeRequest.frame;
                    int width = frame.width;
                    int height = frame.height;

                    PlanarSource source = null;

                    // Without a crop rectangle no source is built, `rawResult` stays null and a
                    // failed message is sent.
                    if (decodeRequest.cropRect != null) {
                        int rotation = decodeRequest.rotation;
                        byte[] data = frame.data;
                        // Only 90, 180 and 270 rotate; any other value, such as 0, keeps the
                        // original frame. Only the first `width * height` bytes (the luminance
                        // plane) are copied.
                        switch (rotation) {
                            case 90:
                                int size90 = width * height;
                                byte[] rotated90 = new byte[size90];
                                int index90 = 0;
                                // Each output row is one source column read from bottom to top,
                                // which turns the image clockwise. For width 2 and height 3 with
                                // rows "a b", "c d", "e f", the output rows are "e c a" and "f d
                                // b".
                                for (int x = 0; x < width; x++) {
                                    for (int y = height - 1; y >= 0; y--) {
                                        rotated90[index90] = data[(y * width) + x];
                                        index90++;
                                    }
                                }
                                // Width and height swap because columns became rows.
                                frame = new YuvFrame(rotated90, height, width);
                                break;
                            case 180:
                                int size180 = width * height;
                                byte[] rotated180 = new byte[size180];
                                // A 180-degree turn is a plain reversal of the byte order, so
                                // [1,2,3,4] becomes [4,3,2,1]; dimensions stay the same.
                                int index180 = size180 - 1;
                                for (int pos = 0; pos < size180; pos++) {
                                    rotated180[index180] = data[pos];
                                    index180--;
                                }
                                frame = new YuvFrame(rotated180, width, height);
                                break;
                            case 270:
                                int size270 = width * height;
                                byte[] rotated270 = new byte[size270];
                                int index270 = size270 - 1;
                                // This uses the same traversal as the 90 case but fills from the
                                // end, giving the reverse of that output. The 2x3 example gives
                                // rows "b d f" and "a c e".
                                for (int x = 0; x < width; x++) {
                                    for (int y = height - 1; y >= 0; y--) {
                                        rotated270[index270] = data[(y * width) + x];
                                        index270--;
                                    }
                                }
                                frame = new YuvFrame(rotated270, height, width);
                                break;
                        }
                        Rect cropRect = decodeRequest.cropRect;
                        byte[] frameData = frame.data;
                        int cropWidth = cropRect.width();
                        int cropHeight = cropRect.height();
                        int top = cropRect.top;
                        byte[] cropped = new byte[cropWidth * cropHeight];
                        // `offset` is the index of the crop's top-left pixel in the rotated frame.
                        // With frame width 640, top 100 and left 50 it is 64050. Each pass copies
                        // one crop row, then advances a full frame row. The rectangle must lie
                        // inside the rotated frame, or `arraycopy` throws.
                        int offset = (frame.width * top) + cropRect.left;
                        for (int row = 0; row < cropHeight; row++) {
                            System.arraycopy(frameData, offset, cropped, row * cropWidth, cropWidth);
                            offset += frame.width;
                        }
                        // The cropped buffer is tightly packed, so data size and crop size are
                        // both `cropWidth` x `cropHeight`.
                        source = new PlanarSource(cropped, cropWidth, cropHeight, cropWidth, cropHeight);
                    }

                    Result rawResult = null;
                    if (source != null) {
                        MultiFormatDecoder multiFormatDecoder = decodeManager.decoder;
                        ModelSelector binaryBitmap = multiFormatDecoder.toBinaryBitmap(source);
                        BarcodeReader reader = multiFormatDecoder.reader;
                        // Points are cleared before each attempt, so the list reported below holds
                        // only what this attempt collected.
                        multiFormatDecoder.points.clear();
                        try {
                            // The reader is set up lazily, on the first decode that finds it
                            // without state.
                            if (reader.state == null) {
                                reader.setup(null);
                            }
                            rawResult = reader.decode(binaryBitmap);
                        } catch (Exception e) {
                            // a failed decode is reported as no result
                            rawResult = null;
                        } finally {
                            // Reset runs in `finally`, so the reader is reset after a success,
                            // after no result, and after an exception.
                            reader.reset();
                        }
                    }

                    if (rawResult != null) {
                        // The elapsed time includes rotation and cropping, since `startTime` is
                        // taken before them.
                        Log.d("qf1", "Found barcode in " + (System.currentTimeMillis() - startTime) + " ms");
                        if (handler != null) {
                            ResultBundle resultBundle = new ResultBundle();
                            resultBundle.result = rawResult;
                            resultBundle.request = decodeRequest;
                            // The success message carries both the result and the originating
                            // request, plus an empty `Bundle`.
                            Message succeeded = Message.obtain(handler, R.id.zxing_decode_succeeded, resultBundle);
                            Bundle bundle = new Bundle();
                            succeeded.setData(bundle);
                            succeeded.sendToTarget();
                        }
                    } else {
                        if (handler != null) {
                            Message.obtain(handler, R.id.zxing_decode_failed).sendToTarget();
                        }
                    }

                    // Candidate points are sent after both success and failure whenever a result
                    // handler exists.
                    if (handler != null) {
                        MultiFormatDecoder multiFormatDecoder = decodeManager.decoder;
                        multiFormatDecoder.getClass();
                        List<ResultPoint> resultPointsList = (List<ResultPoint>) multiFormatDecoder.points;
                        List<ResultPoint> listCopy = new ArrayList<ResultPoint>(resultPointsList);
                        List arrayList = new ArrayList(listCopy.size());
                        for (ResultPoint resultPoint : listCopy) {
                            // Points are in crop coordinates and are shifted by the crop's left
                            // and top. A point (10, 20) with crop left 50 and top 100 becomes (60,
                            // 120).
                            float x = resultPoint.x * 1.0f;
                            float y = resultPoint.y * 1.0f;
                            Rect rect = decodeRequest.cropRect;
                            arrayList.add(new ResultPoint(x + rect.left, y + rect.top));
                        }
                        // Mirroring flips x against `width`, the frame width captured before
                        // rotation. With width 640, x = 60 becomes 580; y is unchanged.
                        if (decodeRequest.mirrored) {
                            arrayList = new ArrayList<ResultPoint>(arrayList);
                            int size = arrayList.size();
                            for (int index = 0; index < size; index++) {
                                ResultPoint point = (ResultPoint) arrayList.get(index);
                                arrayList.set(index, new ResultPoint(width - point.x, point.y));
                            }
                        }
                        Message.obtain(handler, R.id.zxing_possible_result_points, arrayList).sendToTarget();
                    }

                    // Posting this after every decode attempt keeps the cycle going whether or not
                    // a barcode was found.
                    connectionState.retryHandler.post(new PreviewCallbackRunnable(connectionState, chatEventEmitter, 0));
                } else if (message.what == R.id.zxing_preview_failed) {
                    connectionState.retryHandler.post(new PreviewCallbackRunnable(connectionState, chatEventEmitter, 0));
                }
                // Any non-zero mode reports every message as handled, including `what` values it
                // does not recognise.
                return true;
        }
    }
}

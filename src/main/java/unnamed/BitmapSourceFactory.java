/*
 * Serves an already-decoded Bitmap to the coil image pipeline. fetch wraps it as an unsampled
 * image result marked as coming from memory, with no other read.
 */
package unnamed;

import coil3.Image_androidKt;
import coil3.decode.DataSource;
import coil3.fetch.Fetcher;
import coil3.fetch.ImageFetchResult;
import kotlin.coroutines.Continuation;

import android.graphics.Bitmap;

public final class BitmapSourceFactory implements Fetcher {

    public final Bitmap bitmap;

    public BitmapSourceFactory(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final Object fetch(Continuation request) {
        return new ImageFetchResult(Image_androidKt.asImage(bitmap), false, DataSource.MEMORY);
    }
}

package unnamed;

import android.graphics.Bitmap;

public final class BitmapSourceFactory implements SourceFetcher {

    public final Bitmap bitmap;

    public BitmapSourceFactory(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Ignores the request and wraps the same bitmap each time, reported as coming from memory.
     */
    @Override
    public final Object fetch(FetchRequest request) {
        return new FetchedImage(new BitmapImage(bitmap), false, DataOrigin.MEMORY);
    }
}

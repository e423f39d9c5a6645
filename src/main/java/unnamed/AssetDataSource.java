/*
 * Streams bytes from the app's packaged assets as a media data source. open turns the URI path
 * into an asset name, skips to the requested position and works out how many bytes remain; read
 * counts that value down and reports each transfer; close releases the stream and ends the
 * transfer at most once. Failures surface as AssetDataSourceException with a numeric error code.
 */
package unnamed;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.AssetDataSource.AssetDataSourceException;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class AssetDataSource extends BaseDataSource {

    public final AssetManager assets;

    public Uri uri;
    public InputStream stream;
    public long remaining;
    public boolean opened;

    public AssetDataSource(Context context) {
        super(false);
        assets = context.getAssets();
    }

    @Override
    public final long open(DataSpec dataSpec) {
        try {
            try {
                Uri uri = dataSpec.uri;
                long position = dataSpec.position;
                this.uri = uri;
                String path = uri.getPath();
                // Example: "/android_asset/a/b.mp3" becomes "a/b.mp3" (15 characters dropped),
                // while "/a/b.mp3" loses only its leading slash.
                if (path.startsWith("/android_asset/")) {
                    path = path.substring(15);
                } else if (path.startsWith("/")) {
                    path = path.substring(1);
                }

                transferInitializing(dataSpec);
                stream = assets.open(path, 1);

                long skipped = stream.skip(position);
                // Fewer skipped bytes than requested means the position lies past the end of the
                // asset.
                if (skipped < position) {
                    throw new AssetDataSourceException(null, 2008);
                }
                long length = dataSpec.length;
                // A remaining value of -1 means the length is unknown; an available() result of
                // Integer.MAX_VALUE gives no usable size, so it is treated as unknown too.
                if (length != -1L) remaining = length;
                else if ((remaining = stream.available()) == Integer.MAX_VALUE) remaining = -1L;
            } catch (AssetDataSourceException e) {
                throw e;
            } catch (IOException e) {
                throw new AssetDataSourceException(e, e instanceof FileNotFoundException ? 2005 : 2000);
            }
            // Set only after a successful open, so close reports transferEnded only for transfers
            // that actually started.
            opened = true;
            transferStarted(dataSpec);
            return remaining;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void close() throws AssetDataSourceException {
        uri = null;
        try {
            InputStream inputStream = stream;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new AssetDataSourceException(e, 2000);
        } finally {
            // Runs even when closing the stream fails, so the source can be opened again and
            // transferEnded is never reported twice.
            stream = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws AssetDataSourceException {
        if (length == 0) {
            return 0;
        }
        // The known length is used up, so end of input is reported without touching the stream.
        if (remaining == 0L) {
            return -1;
        }
        try {
            int readLength = length;
            if (remaining != -1) {
                readLength = (int) Math.min(remaining, length);
            }
            InputStream inputStream = stream;
            String str = Util.DEVICE;
            int read = inputStream.read(buffer, offset, readLength);
            if (read != -1) {
                if (remaining != -1) {
                    remaining -= read;
                }
                bytesTransferred(read);
                return read;
            }
        } catch (IOException e) {
            throw new AssetDataSourceException(e, 2000);
        }
        return -1;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

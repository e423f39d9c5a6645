package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CancellableContinuationImpl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Receives the response of GitHubReleaseClient.downloadFile: writes the body to the file, telling
 * the progress listener the bytes written so far and the total (-1 when the server gives none), and
 * resumes the download with true once the whole body is in the file. An unsuccessful response or
 * any failure on the way goes through failDownload, which deletes the partial file and resumes with
 * false.
 */
public final class DownloadFileCallback implements Callback {
    public final GitHubReleaseClient client;
    public final CancellableContinuationImpl pending;
    public final File file;
    public final Function2<? super Long, ? super Long, Unit> progressListener;

    public DownloadFileCallback(GitHubReleaseClient client, CancellableContinuationImpl pending, File file, Function2<? super Long, ? super Long, Unit> progressListener) {
        this.client = client;
        this.pending = pending;
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        GitHubReleaseClient.failDownload(this.client, this.pending, this.file);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                GitHubReleaseClient.failDownload(this.client, this.pending, this.file);
                return;
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long written = 0L;
            try (InputStream input = body.byteStream(); OutputStream output = new FileOutputStream(this.file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    written += read;
                    if (this.progressListener != null) {
                        this.progressListener.invoke(written, total);
                    }
                }
            }
            if (this.pending.isActive()) {
                this.pending.resumeWith(Boolean.TRUE);
            }
        } catch (Exception e) {
            GitHubReleaseClient.failDownload(this.client, this.pending, this.file);
        } finally {
            response.close();
        }
    }
}

/*
 * Works with a GitHub releases API over OkHttp. fetchReleasesAsync runs ReleaseCheckTask on the IO
 * dispatcher. fetchRelease makes one blocking GET of a releases page and extracts the next-page
 * link. downloadFile hands a download to DownloadFileCallback with a progress listener. All calls
 * share one OkHttpClient and a base URL read once from releaseServerUrl. Pagination links are kept
 * only when they stay on the base host and a releases path, and failed downloads delete the target
 * file and resume with false.
 */
package unnamed;

import android.util.Log;
import java.io.File;
import java.io.IOException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

public final class GitHubReleaseClient {
    public final String baseUrl;
    public final OkHttpClient client;
    /**
     * Group 1 is the text between < and > in the Link entry followed by ; rel="next".
     */
    public static final Regex NEXT_LINK_PATTERN = new Regex("<([^>]+)>;\\s*rel=\"next\"");
    /**
     * Matches only a whole path of the form /repositories/<digits>/releases.
     */
    public static final Regex RELEASES_PATH_PATTERN = new Regex("^/repositories/[0-9]+/releases$");

    /** The release server's API address for the repository: a setting, so a stand-in can take its place. */
    public static String releaseServerUrl = "https://api.github.com/repos/example-owner/example-app";

    /**
     * releaseServerUrl is read here, so changing it later affects only clients created afterwards.
     */
    public GitHubReleaseClient() {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.getClass();
        this.client = httpClient;
        this.baseUrl = releaseServerUrl;
    }

    /**
     * Suspends the caller while ReleaseCheckTask, given this client and z, runs on the IO
     * dispatcher, and returns its result.
     */
    public final Object fetchReleasesAsync(boolean z, Continuation step) {
        CoroutineDispatcher dispatcherHandle = Dispatchers.getDefault();
        return BuildersKt.withContext(Dispatchers.getIO(), new ReleaseCheckTask(this, z), step);
    }

    /**
     * Returns false at once when the URL cannot be parsed, is not http or https, or the call
     * cannot be created or enqueued. Otherwise it suspends and hands pending to
     * DownloadFileCallback, and the result comes from pending.getResult().
     */
    public final Object downloadFile(String str, File file, Function2<? super Long, ? super Long, Unit> progressListener, Continuation downloadStep) {
        CancellableContinuationImpl pending = new CancellableContinuationImpl(IntrinsicsKt.intercepted(downloadStep), 1);
        pending.initCancellability();
        download: {
            Request request;
            try {
                str.getClass();
                HttpUrl validUrl = null;
                HttpUrl parsedUrl = null;
                try {
                    HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                    // A malformed string makes parsing throw IllegalArgumentException, which
                    // leaves parsedUrl null.
                    urlBuilder.parse$okhttp(null, str);
                    parsedUrl = urlBuilder.build();
                } catch (IllegalArgumentException unused) {
                }
                if (parsedUrl == null) {
                    failDownload(this, pending, file);
                    break download;
                }
                // Only http and https downloads are accepted.
                if (Intrinsics.areEqual(parsedUrl.scheme(), "http") || Intrinsics.areEqual(parsedUrl.scheme(), "https")) {
                    validUrl = parsedUrl;
                }
                if (validUrl == null) {
                    failDownload(this, pending, file);
                    break download;
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(validUrl);
                request = new Request(requestBuilder);
            } catch (IllegalArgumentException unused2) {
                failDownload(this, pending, file);
                break download;
            }
            RealCall call;
            try {
                OkHttpClient httpClient = this.client;
                httpClient.getClass();
                // Creates the call directly on the shared client, and guards creation so any
                // failure ends the download with false.
                call = new RealCall(httpClient, request, false);
            } catch (Exception unused3) {
                failDownload(this, pending, file);
                break download;
            }
            // Registered before enqueue, so from then on cancelling the coroutine hands the call
            // and the file to CancelCallAction.
            pending.invokeOnCancellation(new CancelCallAction(call, file));
            DownloadFileCallback callback = new DownloadFileCallback(this, pending, file, progressListener);
            try {
                call.enqueue(callback);
            } catch (Exception unused4) {
                failDownload(this, pending, file);
            }
        }
        return pending.getResult();
    }

    /**
     * Deletes the target file, ignoring any error. It resumes with false only while pending is
     * active, so calling it after a cancellation or an earlier resume does not resume twice.
     */
    public static final void failDownload(GitHubReleaseClient gitHubReleaseClient, CancellableContinuationImpl pending, File file) {
        try {
            file.delete();
        } catch (Throwable unused) {
        }
        if (pending.isActive()) {
            pending.resumeWith(Boolean.FALSE);
        }
    }

    /**
     * Returns the next-page URL from the Link header only when that URL parses, the base URL
     * parses, the hosts match, and the path is either the base path plus /releases or a
     * /repositories/<digits>/releases path. Otherwise it returns null, and it logs a warning for
     * each rejected link. Example: base path /repos/o/a/ is trimmed to /repos/o/a, which gives
     * /repos/o/a/releases.
     */
    public final String parseNextPageUrl(Response pluginUpdateState) {
        String linkHeader = pluginUpdateState.header("Link");
        if (linkHeader != null) {
            MatchResult linkMatch = NEXT_LINK_PATTERN.find(linkHeader, 0);
            if (linkMatch != null) {
                String str = linkMatch.getGroupValues().get(1);
                if (str != null) {
                    HttpUrl nextUrl = null;
                    try {
                        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                        urlBuilder.parse$okhttp(null, str);
                        nextUrl = urlBuilder.build();
                    } catch (IllegalArgumentException unused) {
                    }
                    if (nextUrl != null) {
                        String str2 = this.baseUrl;
                        str2.getClass();
                        HttpUrl baseParsedUrl = null;
                        try {
                            HttpUrl.Builder urlBuilder2 = new HttpUrl.Builder();
                            urlBuilder2.parse$okhttp(null, str2);
                            baseParsedUrl = urlBuilder2.build();
                        } catch (IllegalArgumentException unused2) {
                        }
                        if (baseParsedUrl != null) {
                            String releasesPath = StringsKt.trimEnd(baseParsedUrl.encodedPath(), '/') + "/releases";
                            boolean samePath = nextUrl.encodedPath().equals(releasesPath);
                            boolean repositoryPath = RELEASES_PATH_PATTERN.matches(nextUrl.encodedPath());
                            if (Intrinsics.areEqual(nextUrl.host(), baseParsedUrl.host()) && (samePath || repositoryPath)) {
                                return nextUrl.toString();
                            }
                            Log.w("GitHubReleaseClient", "GitHub returned an untrusted pagination URL");
                            return null;
                        }
                        Log.w("GitHubReleaseClient", "Invalid GitHub API base URL");
                        return null;
                    }
                    Log.w("GitHubReleaseClient", "GitHub returned an invalid pagination URL");
                }
            }
        }
        return null;
    }

    /**
     * Makes a blocking GET with the GitHub JSON Accept header and returns the body with the
     * next-page URL. It returns null for 404, throws IOException for any other unsuccessful code,
     * and closes the response in every case.
     */
    public final ReleasePage fetchRelease(String str) {
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(str);
            requestBuilder.header("Accept", "application/vnd.github+json");
            Request request = new Request(requestBuilder);
            OkHttpClient httpClient = this.client;
            httpClient.getClass();
            Response response = new RealCall(httpClient, request, false).execute();
            ReleasePage page = null;
            try {
                int code = response.code();
                if (code != 404) {
                    if (!response.isSuccessful()) {
                        throw new IOException("GitHub releases request failed (" + code + ")");
                    }
                    String body = response.body().string();
                    // A null body is stored as an empty string. The Link header is parsed before
                    // the response is closed.
                    page = new ReleasePage(body == null ? "" : body, parseNextPageUrl(response));
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(response, th);
                }
            }
            response.close();
            return page;
        } catch (Throwable th2) {
            // Rethrows the original throwable unchanged, checked or not, even though this method
            // declares no exceptions.
            throw sneakyThrow(th2);
        }
    }

    /**
     * The cast to the type parameter is unchecked, so any Throwable passes through. The method
     * never returns; its RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

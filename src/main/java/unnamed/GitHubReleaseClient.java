package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Lists the releases of one fixed GitHub repository and downloads files through the shared
 * HttpClient.
 */
public final class GitHubReleaseClient {
    public final String baseUrl;
    public final HttpClient client;
    public static final RegexPattern NEXT_LINK_PATTERN = new RegexPattern("<([^>]+)>;\\s*rel=\"next\"");
    public static final RegexPattern RELEASES_PATH_PATTERN = new RegexPattern("^/repositories/[0-9]+/releases$");

    public GitHubReleaseClient() {
        HttpClient httpClient = Stores.httpClient();
        httpClient.getClass();
        this.client = httpClient;
        this.baseUrl = "https://api.github.com/repos/example-owner/example-app";
    }

    public final Object fetchReleasesAsync(boolean z, ReleaseFetchStep step) {
        DispatcherHandle dispatcherHandle = AppDefaults.dispatcher;
        // The release check runs on the IO dispatcher, and z is passed through to ReleaseCheckTask
        // unchanged.
        return CoroutineBuilders.withContext(IoDispatcher.INSTANCE, new ReleaseCheckTask(this, z, null, 0), step);
    }

    public final Object downloadFile(String str, File file, ProgressListener progressListener, DownloadStep downloadStep) {
        // Suspends until the callback or failDownload resumes with a Boolean. Every failure here
        // yields false, not an exception.
        PendingResult pending = new PendingResult(1, ContinuationUtils.intercepted(downloadStep));
        pending.initCancellability();
        download: {
            RequestWrapper request;
            try {
                str.getClass();
                ParsedUrl validUrl = null;
                ParsedUrl parsedUrl = null;
                try {
                    UrlBuilder urlBuilder = new UrlBuilder();
                    urlBuilder.parse(null, str);
                    parsedUrl = urlBuilder.build();
                } catch (IllegalArgumentException unused) {
                }
                // A string that the builder rejects leaves parsedUrl null.
                if (parsedUrl == null) {
                    failDownload(this, pending, file);
                    break download;
                }
                // Only http and https downloads are accepted.
                if (EqualityKt.areEqual(parsedUrl.scheme, "http") || EqualityKt.areEqual(parsedUrl.scheme, "https")) {
                    validUrl = parsedUrl;
                }
                if (validUrl == null) {
                    failDownload(this, pending, file);
                    break download;
                }
                RequestBuilder requestBuilder = new RequestBuilder(5);
                requestBuilder.url = validUrl;
                request = new RequestWrapper(requestBuilder);
            } catch (IllegalArgumentException unused2) {
                failDownload(this, pending, file);
                break download;
            }
            HttpCall call;
            try {
                HttpClient httpClient = this.client;
                httpClient.getClass();
                call = new HttpCall(httpClient, request, false);
            } catch (Exception unused3) {
                failDownload(this, pending, file);
                break download;
            }
            // Cancelling the coroutine triggers CancelCallAction with the call and the target
            // file.
            pending.invokeOnCancellation(new CancelCallAction(call, this, file));
            SyncController callback = new SyncController(this, pending, file, progressListener, 1);
            try {
                // A synchronous failure of enqueue is handled like any other failure.
                call.enqueue(callback);
            } catch (Exception unused4) {
                failDownload(this, pending, file);
            }
        }
        return pending.getResult();
    }

    /**
     * Deletes the partial file, ignoring errors, and resumes with false. isActive prevents a
     * second resume after cancellation or completion.
     */
    public static final void failDownload(GitHubReleaseClient gitHubReleaseClient, PendingResult pending, File file) {
        try {
            file.delete();
        } catch (Throwable unused) {
        }
        if (pending.isActive()) {
            pending.resume(Boolean.FALSE, new CancelHandler(2));
        }
    }

    /**
     * Follows the rel="next" Link only when it is on the base URL's host and its path is either
     * this repository's releases path or /repositories/<digits>/releases. Any other case returns
     * null.
     */
    public final String parseNextPageUrl(PluginUpdateState pluginUpdateState) {
        String linkHeader = PluginUpdateState.header(pluginUpdateState, "Link");
        if (linkHeader != null) {
            LinkMatch linkMatch = RegexPattern.find(NEXT_LINK_PATTERN, linkHeader);
            if (linkMatch != null) {
                String str = (String) ((GroupList) linkMatch.groupValues()).get(1);
                if (str != null) {
                    ParsedUrl nextUrl = null;
                    try {
                        UrlBuilder urlBuilder = new UrlBuilder();
                        urlBuilder.parse(null, str);
                        nextUrl = urlBuilder.build();
                    } catch (IllegalArgumentException unused) {
                    }
                    if (nextUrl != null) {
                        String str2 = this.baseUrl;
                        str2.getClass();
                        ParsedUrl baseParsedUrl = null;
                        try {
                            UrlBuilder urlBuilder2 = new UrlBuilder();
                            urlBuilder2.parse(null, str2);
                            baseParsedUrl = urlBuilder2.build();
                        } catch (IllegalArgumentException unused2) {
                        }
                        if (baseParsedUrl != null) {
                            // Example: a base path of /repos/o/r or /repos/o/r/ both give
                            // /repos/o/r/releases.
                            String releasesPath = StringResourceLoader.concat(StringUtils.trimEnd(baseParsedUrl.encodedPath(), '/'), "/releases");
                            boolean samePath = nextUrl.encodedPath().equals(releasesPath);
                            boolean repositoryPath = RELEASES_PATH_PATTERN.matches(nextUrl.encodedPath());
                            if (EqualityKt.areEqual(nextUrl.host, baseParsedUrl.host) && (samePath || repositoryPath)) {
                                return nextUrl.url;
                            }
                            ErrorLogger.report("GitHub returned an untrusted pagination URL");
                            return null;
                        }
                        ErrorLogger.report("Invalid GitHub API base URL");
                        return null;
                    }
                    ErrorLogger.report("GitHub returned an invalid pagination URL");
                }
            }
        }
        return null;
    }

    /**
     * Runs one blocking request. A 404 returns null, and any other unsuccessful code throws
     * IOException. The response is closed on every path.
     */
    public final ReleasePage fetchRelease(String str) {
        try {
            RequestBuilder requestBuilder = new RequestBuilder(5);
            requestBuilder.setUrl(str);
            requestBuilder.header("Accept", "application/vnd.github+json");
            RequestWrapper request = new RequestWrapper(requestBuilder);
            HttpClient httpClient = this.client;
            httpClient.getClass();
            PluginUpdateState response = new HttpCall(httpClient, request, false).execute();
            ReleasePage page = null;
            try {
                int code = response.code;
                if (code != 404) {
                    if (!response.isSuccessful) {
                        throw new IOException("GitHub releases request failed (" + code + ")");
                    }
                    String body = response.body.string();
                    // A null body becomes an empty page text.
                    page = new ReleasePage(body == null ? "" : body, parseNextPageUrl(response));
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    Closer.closeFinally(response, th);
                }
            }
            response.close();
            return page;
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }
    }

    /**
     * Lets checked exceptions such as IOException leave fetchRelease without a throws clause. The
     * return type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
